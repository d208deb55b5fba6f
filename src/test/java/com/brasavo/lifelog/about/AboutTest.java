/*
 * Drives the About screen as a user reaches it from the main drawer's help item. It covers the
 * info text, the menu item that resets the icon dictionary, backing up and restoring the app's
 * databases after Google sign-in, and leaving with Back. Save and Load both begin in signIn, which
 * fakes the sign-in activity's result. The backup zip is rebuilt directly with
 * BackupStreamSupplier so its entries can be compared with the files on disk. Work that ends off
 * the main thread is awaited with waitFor, usually on a message under the "LifeLog" log tag, and
 * PickedFile serves the picked document during restores.
 */
package com.brasavo.lifelog.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backup.BackupStreamSupplier;
import app.backup.SaveContext;
import app.history.HistoryStore;
import app.history2.HistoryEntry;
import app.icon.IconDatabase;

import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Listed in the order the backup zip is expected to hold them.
     */
    private static final String[] DATABASES = {"myHistory.db", "renterio_dic.db", "category_dic.db", "icon_dic.db"};

    /** Drawer "help" in the main screen, as the user opens About. */
    private static AboutFragment3 openAbout() {
        // A fresh main screen each time, so its next started activity is the About intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutFragment3.class.getName(), intent.getComponent().getClassName());
        // The About activity is built from the intent the drawer sent, so it receives the same
        // extras.
        return Robolectric.buildActivity(AboutFragment3.class, intent).setup().get();
    }

    /** Clicks Save or Load and hands back the Google sign-in result (request 10). */
    private static void signIn(AboutFragment3 about, int button) {
        // The click starts Google sign-in for result code 10; the shadow records that start
        // instead of running it.
        about.findViewById(button).performClick();
        ShadowActivity.IntentForResult google = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(10, google.requestCode);
        // An account built from a plain Account is passed back under the "googleSignInAccount"
        // extra.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("me@example.com", "com.google"));
        shadowOf(about).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // The result handler's follow-up work is posted, so the looper runs before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 200 times with 50 ms sleeps (about 10 s), idling the main looper between checks
     * so posted callbacks can run. The final call fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Substring match over every message logged under the "LifeLog" tag so far.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LifeLog")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * Reads hidden views too. A TextView ends the walk for its branch, and each one adds a line
     * even when its text is empty.
     */
    private static String screenText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(screenText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void infoShowsLabelVersionAndAboutText() {
        AboutFragment3 about = openAbout();
        String text = ((TextView) about.findViewById(R.id.idm)).getText().toString();
        // The info text must begin with the full label, then "(1.0)", a line break and "History:
        // ".
        assertTrue(text, text.startsWith(about.getString(R.string.app_label_full) + "(1.0)\nHistory: "));
    }

    @Test
    public void initIconMenuRebuildsTheIconDictionary() {
        AboutFragment3 about = openAbout();
        IconDatabase.IconDbHelper helper = new IconDatabase.IconDbHelper(about);
        // Every row gets a non-zero usenum so the reset can be seen. Closing the helper releases
        // this connection before the activity works on the file.
        helper.getWritableDatabase().execSQL("UPDATE icon_dic SET usenum = 5");
        helper.close();

        shadowOf(about).clickMenuItem(R.id.menu_about_init_icon);

        SQLiteDatabase db = new IconDatabase.IconDbHelper(about).getReadableDatabase();
        assertTrue(DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM icon_dic", null) > 0);
        // The table must still have rows, and none may keep a non-zero usenum.
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM icon_dic WHERE usenum <> 0", null));
    }

    @Test
    public void saveSignsInTriesDriveAndZipsTheFourDatabases() throws Exception {
        AboutFragment3 about = openAbout();
        // Each database file is created empty if missing, so all four exist before Save.
        for (String name : DATABASES) SQLiteDatabase.openOrCreateDatabase(about.getDatabasePath(name), null).close();

        signIn(about, R.id.btnSave);
        // Drive is out of reach here: creating the file fails and its failure listener logs
        waitFor(() -> logged("Couldn't create file."));

        // the zip the upload step sends
        byte[] zip = new BackupStreamSupplier(new SaveContext(about)).invoke().toByteArray();
        // Read back entry by entry: names must appear in DATABASES order, and each body must match
        // its file byte for byte.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (String name : DATABASES) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(name, entry.getName());
            assertArrayEquals(Files.readAllBytes(about.getDatabasePath(name).toPath()), in.readAllBytes());
        }
        // A fifth entry would fail here.
        assertNull(in.getNextEntry());

        // a database not made yet is left out; the ones after it are still zipped
        assertTrue(about.getDatabasePath("renterio_dic.db").delete());
        in = new ZipInputStream(new ByteArrayInputStream(new BackupStreamSupplier(new SaveContext(about)).invoke().toByteArray()));
        // With renterio_dic.db deleted, the zip holds the other three in the same relative order
        // and nothing else.
        for (String name : new String[] {"myHistory.db", "category_dic.db", "icon_dic.db"}) assertEquals(name, in.getNextEntry().getName());
        assertNull(in.getNextEntry());
    }

    /** The document picker's side: one picked file with its display name. */
    public static class PickedFile extends ContentProvider {
        /**
         * Set by each test before the provider is queried. It is static because Robolectric
         * creates the provider instance itself.
         */
        static File file;

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the URI and projection and returns one row whose display name is the file's
         * name.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {file.getName()});
            return cursor;
        }

        /**
         * The resolver's input stream for the picked URI reads this file.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Returns no type and accepts no writes; only name lookup and reading are served.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void loadRestoresThePickedZipAndTheHistoryShowsIt() throws Exception {
        AboutFragment3 about = openAbout();
        // A history row with a known note, saved before the backup is made so the zip contains it.
        HistoryEntry entry = new HistoryEntry();
        entry.note = "kept in the backup";
        HistoryStore store = new HistoryStore(about);
        store.saveItem(entry, 1, "", -1);
        for (String name : DATABASES) SQLiteDatabase.openOrCreateDatabase(about.getDatabasePath(name), null).close();
        PickedFile.file = new File(about.getCacheDir(), "ZipDB.db");
        // The zip goes into the file the provider serves, built the same way Save builds it.
        Files.write(PickedFile.file.toPath(), new BackupStreamSupplier(new SaveContext(about)).invoke().toByteArray());
        // Removing the row after the zip is made means only the restore can bring the note back.
        store.getDatabase().delete("history", "hist_note = ?", new String[] {"kept in the backup"});
        Robolectric.setupContentProvider(PickedFile.class, "picked");

        signIn(about, R.id.btnLoad);
        ShadowActivity.IntentForResult picker = shadowOf(about).getNextStartedActivityForResult();
        // Once signed in, Load opens the document picker with request code 5.
        assertEquals(5, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The picker's answer points at PickedFile's authority.
        shadowOf(about).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked/ZipDB.db")));

        // A successful restore finishes the About screen.
        waitFor(about::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A new main screen reads the restored database and must list the note in its content
        // area.
        assertTrue(screenText(main.findViewById(R.id.content)).contains("kept in the backup"));
    }

    @Test
    public void loadThatFailsSaysSoAndStaysOnTheScreen() throws Exception {
        AboutFragment3 about = openAbout();
        for (String name : DATABASES) SQLiteDatabase.openOrCreateDatabase(about.getDatabasePath(name), null).close();
        byte[] zip = new BackupStreamSupplier(new SaveContext(about)).invoke().toByteArray();
        // a cut-off archive first, then a picked document whose reading fails
        PickedFile.file = new File(about.getCacheDir(), "ZipDB.db");
        // Only the first half of the archive is written, so reading it fails partway.
        Files.write(PickedFile.file.toPath(), Arrays.copyOf(zip, zip.length / 2));
        Robolectric.setupContentProvider(PickedFile.class, "picked");
        Uri picked = Uri.parse("content://picked/ZipDB.db");
        // Attempt 0 reads the cut-off zip. At the end of that attempt, the stream for the same URI
        // is replaced by one that throws on its first read, so attempt 1 fails as soon as it
        // reads.
        for (int attempt = 0; attempt < 2; attempt++) {
            // Cleared so waitFor sees only this attempt's failure message.
            ShadowLog.clear();
            signIn(about, R.id.btnLoad);
            shadowOf(about).receiveResult(shadowOf(about).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(picked));
            waitFor(() -> logged("Load failed"));
            // A failed load keeps the user on the About screen.
            assertFalse(about.isFinishing());
            shadowOf(about.getContentResolver()).registerInputStream(picked, new InputStream() {
                @Override public int read() throws IOException { throw new IOException("document gone"); }
            });
        }
    }

    @Test
    public void backLeavesTheScreenWhenNoAdIsLoaded() {
        AboutFragment3 about = openAbout();
        // With no interstitial ad loaded, Back logs that and finishes at once.
        about.onBackPressed();
        assertTrue(logged("Interstitial ad was not ready"));
        assertTrue(about.isFinishing());
    }
}
