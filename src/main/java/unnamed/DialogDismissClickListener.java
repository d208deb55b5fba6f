package unnamed;

import android.view.View;

import app.history.ui.EditorFragment;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;


	/**
	 * Mode 0 only calls dismiss on the EditorFragment target, and mode 1 calls saveEntry first. Other
	 * modes throw a NullPointerException.
	 */
	@Override public final void onClick(View view) {
        if (this.mode == 0) {
            ((EditorFragment)this.target).dismiss();
        } else if (this.mode == 1) {
            ((EditorFragment)this.target).saveEntry();
            ((EditorFragment)this.target).dismiss();
        } else {
            throw null;
        }
	}

    public DialogDismissClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
