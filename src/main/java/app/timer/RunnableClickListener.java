/*
 * Adapts a Runnable to a view click listener, running it on every click.
 */
package app.timer;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(Runnable runnable) {
        action = runnable;
    }

    @Override
    public final void onClick(View view) {
        action.run();
    }
}
