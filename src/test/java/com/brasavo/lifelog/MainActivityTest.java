/*
 * Launches MainActivity under Robolectric on a fixed 360x640dp xhdpi screen with native graphics.
 * The tests check its start state, how the first tab is chosen, where drawer and options-menu
 * picks go, the location-permission request with its denial toast, and how a shared image without
 * a provider row is turned away. Each test except the share test goes through launch, which runs
 * the whole lifecycle and drains the main looper before any assertion. The start test also prints
 * every visible text and writes a PNG of the window.
 */
package com.brasavo.lifelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.brasavo.lifelog.about.AboutFragment3;
import com.brasavo.lifelog.app.AnalyticsApp;
import app.history.ui.HistoryFragment;
import app.timer.TimerFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible. The idle then runs
     * whatever the activity posted to the main looper, such as fragment commits, so content() sees
     * the final fragment.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Returns the fragment now in the R.id.content container, or null when none is attached.
     */
    static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void startShowsHistoryTab() throws Exception {
        // The cast fails unless the application class is AnalyticsApp, so the test also pins that.
        AnalyticsApp app = (AnalyticsApp) RuntimeEnvironment.getApplication();
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(content(activity) instanceof HistoryFragment);
        assertNotNull("icon font loaded from assets", app.getTypeface());
        // The application keeps a reference to the running activity, and it must be this launched
        // instance.
        assertEquals(activity, app.activity);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_setting));
        assertNotNull(nav.getMenu().findItem(R.id.nav_help));
        assertEquals(getString(R.string.app_name), activity.drawerController.toolbar.getTitle().toString());

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen texts:\n" + texts);
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the window. At w360dp and xhdpi (2x density) the bitmap is 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs does nothing when the folder
        // already exists.
        File out = new File("target/screenshots/main_activity.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect. compress returns
            // false if encoding or writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    @Test
    public void tabFromIntentThenSavedTabWins() {
        // Extra value 1 selects the second tab, which holds TimerFragment.
        ActivityController<MainActivity> c = launch(new Intent().putExtra("LifeLog.select.tab", 1));
        assertTrue(content(c.get()) instanceof TimerFragment);
        // With an empty intent, the recreated activity can only get the timer tab from its saved
        // state. If the extra were still present, the check could not tell the two sources apart.
        c.get().setIntent(new Intent());
        // recreate saves instance state, destroys this instance and builds a new one, so c.get()
        // returns a different activity afterwards.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(c.get()) instanceof TimerFragment);
    }

    @Test
    public void drawerOpensScreensAndForwardsOtherItems() {
        MainActivity activity = launch(new Intent()).get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);

        drawer.openDrawer(GravityCompat.START);
        // performIdentifierAction runs the NavigationView's selection listener as a tap would.
        // getNextStartedActivity removes the intent from the queue, so the next check sees only
        // the help pick's intent.
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals(AboutFragment3.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Taken before the pick so the assertions prove that this same fragment instance received
        // the filter change.
        HistoryFragment history = (HistoryFragment) content(activity);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
        nav.getMenu().performIdentifierAction(R.id.nav_todo, 0);
        // The pick's handling is posted, so the looper must run before rangeMode is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("drawer pick reached HistoryMenuController", 2, history.getMFilter().rangeMode);
        // A pick that stays on this screen also closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // an options-menu item goes the same way
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.nav_list));
        // nav_list sets rangeMode to 1, where the drawer's nav_todo set it to 2.
        assertEquals(1, history.getMFilter().rangeMode);
    }

    @Test
    public void locationPermissionIsRequestedAndDenialToasts() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        // Polls up to 50 times with 50 ms sleeps (about 2.5 s), idling the looper each round,
        // because the request may be made after launch returns.
        for (int i = 0; i < 50 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Request code 1 matches the code passed to onRequestPermissionsResult below.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Delivers a denial directly, as the system would after the user refuses.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("位置情報の許可がないので計測できません", ShadowToast.getTextOfLatestToast());
    }

    /** A shared image that its provider no longer lists: the query gives a cursor with no rows. */
    public static class GoneImage extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Builds the cursor from the caller's projection with no rows, so moving to its first row
         * fails.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        /**
         * Matches the share intent's type.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Insert, delete and update do nothing; the provider only answers reads.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedImageWithNoRowFinishesWithoutEntry() {
        Robolectric.setupContentProvider(GoneImage.class, "gone");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gone/images/1"));
        // Only create() runs, because the activity is expected to finish inside onCreate once the
        // image lookup finds no row.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).create().get();
        assertTrue(activity.isFinishing());
        // No service start was queued, so nothing was handed on for recording.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    /**
     * Resolves a string resource against the test application.
     */
    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree. Each non-empty TextView text, buttons included, goes on its own line
     * indented by two spaces.
     */
    static void collectTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
