/*
 * Maps a click to EditorFragment.shiftDate on the fragment held in target, with a step of 1, 7 or
 * 30 for modes 0, 1 and 2; any other mode throws when clicked.
 */
package unnamed;

import android.view.View;

import app.history.ui.EditorFragment;

public final class PeriodClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;


	@Override public final void onClick(View view) {
		switch (this.mode) {
			case 0:
                ((EditorFragment) this.target).shiftDate(1);
                return;
			case 1:
                ((EditorFragment) this.target).shiftDate(7);
                return;
			case 2:
                ((EditorFragment) this.target).shiftDate(30);
                return;
			default:
				throw null;
		}
	}

    public PeriodClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
