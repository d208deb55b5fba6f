/*
 * Keeps a reference to one non-null Activity, given at construction and replaceable afterwards.
 */
package app.ui;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityHolder {
	public Activity activity;

	public ActivityHolder(Activity mActivity) {
		Intrinsics.checkNotNullParameter(mActivity, "mActivity");

		activity = mActivity;
	}


}
