package app.ui;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.brasavo.lifelog.R;

import l.b.c.l_2;
import l.n.b.c0;

import m.r.b.e;

public final class NavigationHolder {
	public l_2 activity;
	public Toolbar toolbar;
	public c0 fragmentManager;
	public NavigationView navView;
	public DrawerLayout drawerLayout;

	/**
	 * All views are looked up once here, so the activity must already have its content view set or
	 * the fields stay null.
	 */
	public NavigationHolder(l_2 mActivity) {
		e.e(mActivity, "mActivity");

		activity = mActivity;
		toolbar = activity.findViewById(R.id.toolbar);

		drawerLayout = activity.findViewById(R.id.drawer_layout);
		navView = activity.findViewById(R.id.nav_view);
		// The fragment manager is captured at construction and not refreshed later.
		c0 supportFragmentManager = activity.o();
		e.d(supportFragmentManager, "mActivity.supportFragmentManager");
		fragmentManager = supportFragmentManager;
	}


}
