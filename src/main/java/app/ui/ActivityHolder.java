package app.ui;

import android.app.Activity;

import m.r.b.e;

public final class ActivityHolder {
	public Activity activity;

	/**
	 * Holds a plain reference to the activity, with no lifecycle handling.
	 */
	public ActivityHolder(Activity mActivity) {
		e.e(mActivity, "mActivity");

		activity = mActivity;
	}


}
