/*
 * Hides the wrapped ImageView on every click, using GONE so that it also stops taking layout
 * space.
 */
package app.history.ui;

import android.view.View;
import android.widget.ImageView;

public final class ClearVisibilityListener implements View.OnClickListener{
    public final ImageView imageView;

    public ClearVisibilityListener(ImageView view){
        this.imageView = view;
    }

    @Override
    public final void onClick(View it){

        imageView.setVisibility(View.GONE);
    }
}
