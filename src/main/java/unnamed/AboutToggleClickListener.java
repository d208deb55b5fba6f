/*
 * Routes a view click to AboutFragment3.startSignIn on the fragment held in target, passing true
 * when mode is 0 and false when mode is 1; any other mode throws when clicked.
 */
package unnamed;

import android.view.View;

import com.brasavo.lifelog.about.AboutFragment3;

public final class AboutToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;


	@Override public final void onClick(View view) {
        if (this.mode == 0) {
            AboutFragment3.startSignIn((AboutFragment3) this.target, true);
        } else if (this.mode == 1) {
            AboutFragment3.startSignIn((AboutFragment3) this.target, false);
        } else {
            throw null;
        }
	}

    public AboutToggleClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

}
