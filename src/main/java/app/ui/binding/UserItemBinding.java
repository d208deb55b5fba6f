/*
 * Base binding for a user list row; of the two views its constructor receives, only the root
 * LinearLayout is kept, in rootLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class UserItemBinding extends ViewDataBinding {
    public final LinearLayout rootLayout;

    public UserItemBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout rootLayout, TextView username) {
        super(bindingComponent, view, localFieldCount);
        this.rootLayout = rootLayout;
    }
}
