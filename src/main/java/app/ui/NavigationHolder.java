/*
 * Collects the toolbar, drawer layout, navigation view and support FragmentManager of an
 * AppCompatActivity into one holder, looked up once at construction.
 */
package app.ui;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.brasavo.lifelog.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationHolder {
	public AppCompatActivity activity;
	public Toolbar toolbar;
	public FragmentManager fragmentManager;
	public NavigationView navigationView;
	public DrawerLayout drawerLayout;

	public NavigationHolder(AppCompatActivity mActivity) {
		Intrinsics.checkNotNullParameter(mActivity, "mActivity");

		activity = mActivity;
		// findViewById searches the activity's current content view, so this must be built after
		// setContentView; otherwise these views are null.
		toolbar = activity.findViewById(R.id.toolbar);

		drawerLayout = activity.findViewById(R.id.drawer_layout);
		navigationView = activity.findViewById(R.id.nav_view);
		FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
		Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "mActivity.supportFragmentManager");
		fragmentManager = supportFragmentManager;
	}


}
