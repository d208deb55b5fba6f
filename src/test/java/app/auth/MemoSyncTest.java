/*
 * Exercises memo syncing between the history screen and the realtime database, with the user both
 * signed out and signed in. The tests run in name order because the FirebaseAuth user persists
 * through the run, so a_ must come first, and every later test signs in with its own credential.
 * sendFromHistory drives the history row menu's send command; startedSignIn and memoNode then
 * inspect what it started and what it wrote. historyNotes counts the local history rows that an
 * incoming memo produces. Incoming memos are saved off the main thread, so tests c and e wait or
 * poll with sleeps.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import app.history.HistoryStore;
import app.history.ui.HistoryFragment;
import app.history2.HistoryEntry;

import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;
import com.brasavo.lifelog.app.AnalyticsApp;
import com.brasavo.lifelog.firebase.SignInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Firebase Auth keeps its user for the whole run: the signed-out case goes first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MemoSyncTest {

    /**
     * Runs every task queued on the main looper, so posted callbacks and database listener
     * deliveries finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The database stand-in lives for the whole run: a later test's main screen must not get this memo. */
    @After
    public void clearMemo() {
        // Nothing to clear when no one is signed in; getUid below would otherwise be called on
        // null.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Mapping "memo" to null in updateChildren deletes that child. No completion listener is
        // passed, so the idle that follows lets the write settle.
        FirebaseDatabase.getInstance().getReference("/users/" + uid + "/").updateChildren(Collections.singletonMap("memo", null), null);
        idle();
    }

    /** Main screen with one history note, sent from its row menu ("send"). */
    private static MainActivity sendFromHistory(String note) {
        // setup() takes the activity through create, start, resume and visible, so the history
        // fragment is already attached to R.id.content when it is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryEntry entry = new HistoryEntry();
        entry.note = note;
        HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Inserting at index 0 makes this entry the row that selectPosition 0 refers to in the
        // next call.
        history.getMAdapter().items.add(0, entry);
        // Calls the command handler directly with the menu id and a map naming the selected
        // position, without opening the popup.
        history.getMDoCmd().onMenuItemSelected(R.id.menu_send_clipboard, Collections.singletonMap("selectPosition", 0));
        idle();
        return main;
    }

    private static Intent startedSignIn(MainActivity main) {
        // Drains the started-activity queue in order and returns the first intent aimed at
        // SignInActivity. An intent without a component is compared as null and skipped, and every
        // intent taken before the match is gone from the queue.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (SignInActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Values of /users/uid/memo's children, in key order, as a listener sees them. */
    private static List<Object> memoNode(String uid) {
        // Reads through a child listener: idling delivers the existing children, and removing the
        // listener afterwards keeps later writes, in this test or a later one, out of the returned
        // list.
        List<Object> values = new ArrayList<>();
        DatabaseReference memo = FirebaseDatabase.getInstance().getReference("/users/" + uid + "/memo");
        ChildEventListener listener = memo.addChildEventListener(new ChildEventListener() {
            @Override public void onChildAdded(DataSnapshot snapshot, String previousChildName) { values.add(snapshot.getValue()); }
            @Override public void onChildChanged(DataSnapshot snapshot, String previousChildName) {}
            @Override public void onChildRemoved(DataSnapshot snapshot) {}
            @Override public void onChildMoved(DataSnapshot snapshot, String previousChildName) {}
            @Override public void onCancelled(DatabaseError error) {}
        });
        idle();
        memo.removeEventListener(listener);
        return values;
    }

    /**
     * Counts rows in the app's local SQLite history whose hist_act is 7 and whose note matches,
     * which is how a received memo shows up.
     */
    private static long historyNotes(MainActivity main, String note) {
        return DatabaseUtils.longForQuery(new HistoryStore(main).getDatabase(),
                "SELECT COUNT(*) FROM history WHERE hist_act = 7 AND hist_note = ?", new String[] {note});
    }

    @Test
    public void a_sendWhileSignedOutSignsInThenWritesTheMemo() {
        // The shared auth state must still be signed out here, which is why this test's name sorts
        // first.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        MainActivity main = sendFromHistory("call the bakery");

        Intent started = startedSignIn(main);
        // The sign-in intent carries the memo text in SEND_MEMO, so the memo can be written once
        // sign-in completes.
        assertEquals("call the bakery", started.getStringExtra("SEND_MEMO"));
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
        // SignInActivity starts the Google sign-in flow for a result; that request is captured
        // here so a result can be fed back to it.
        ShadowActivity.IntentForResult google = shadowOf(signIn).getNextStartedActivityForResult();
        // an account with an ID token, built by the library's own factory
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "id-token-a", "me@example.com",
                null, null, null, null, Long.MAX_VALUE / 1000, "1", new HashSet<>());
        // Returning RESULT_OK with an account under googleSignInAccount completes the Google step.
        // Firebase sign-in and the memo write then run on the main looper.
        shadowOf(signIn).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The memo node ends with two children, read in key order: a true flag first, then the
        // note text.
        assertEquals(List.of(true, "call the bakery"), memoNode(uid));
        // The sign-in screen closes itself after the memo is written.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void b_sendWhileSignedInWritesTheMemoAndToasts() {
        // Signing in directly with a credential skips the sign-in screen, so the send below writes
        // at once.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token-b", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        MainActivity main = sendFromHistory("water the plants");

        // The user is already signed in, so no SignInActivity is started.
        assertNull(startedSignIn(main));
        assertEquals(List.of(true, "water the plants"), memoNode(uid));
        assertEquals("Success Paste", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts live threads named with the "pool-" prefix that Executors' default thread factory
     * uses, to bound how many threads memo saving creates.
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void c_incomingMemoBecomesAHistoryNoteButTheOwnOneDoesNot() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token-c", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("/users/" + uid + "/");
        // Baseline thread count, taken before any memo arrives.
        long threads = poolThreads();

        // another device adds a memo
        user.child("memo").updateChildren(Collections.singletonMap("memo", "from the laptop"), null);
        // Delivers the database change to the app's listener on the main looper.
        idle();
        // Right after delivery nothing is stored yet, because the note is written later off the
        // main thread.
        assertEquals(0, historyNotes(main, "from the laptop"));
        // saved by MemoSync's scheduler thread about a second later
        for (int i = 0; i < 50 && historyNotes(main, "from the laptop") == 0; i++) {
            // Polls every 100 ms for at most 50 tries, about five seconds, and stops as soon as
            // the row appears.
            Thread.sleep(100);
        }
        // Exactly one row: the memo is stored once, not once per delivery.
        assertEquals(1, historyNotes(main, "from the laptop"));

        // this phone's own memo comes back after its "fromMobile" flag: not saved again
        user.updateChildren(Collections.singletonMap("memo", null), null);
        ((AnalyticsApp) main.getApplication()).appState.getRtdb().writeMemo("sent from here");
        idle();
        // Waits 1.5 s, longer than the roughly one-second save delay, so any wrongful save would
        // already be visible.
        Thread.sleep(1500);
        assertEquals(0, historyNotes(main, "sent from here"));
        // the three additions were written by one scheduler thread
        assertTrue(poolThreads() <= threads + 1);
    }

    @Test
    public void d_afterAUserSwitchTheFormerUsersMemosAreNotSaved() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token-d", null));
        // The first account's uid; memos written under it must be ignored after the switch.
        String former = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second credential changes the current user while the activity is alive, and the next
        // line has the app's database helper pick up the new user id.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token-e", null));
        ((AnalyticsApp) main.getApplication()).appState.getRtdb().updateUserId();

        // Writes under the former user's path, as another device would.
        FirebaseDatabase.getInstance().getReference("/users/" + former + "/memo")
                .updateChildren(Collections.singletonMap("memo", "for the former user"), null);
        idle();
        // The same 1.5 s wait as in test c, longer than the save delay, before checking that
        // nothing was stored.
        Thread.sleep(1500);
        assertEquals(0, historyNotes(main, "for the former user"));
    }

    @Test
    public void e_afterTheScreenIsRecreatedAMemoIsSavedOnce() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token-f", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // recreate() destroys the activity and builds a new one, as a rotation does. A listener
        // left behind by the first instance would save the memo a second time.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();

        FirebaseDatabase.getInstance().getReference("/users/" + uid + "/memo")
                .updateChildren(Collections.singletonMap("memo", "after a rotation"), null);
        idle();
        // Polls for up to about five seconds for the first save.
        for (int i = 0; i < 50 && historyNotes(main, "after a rotation") == 0; i++) {
            Thread.sleep(100);
        }
        // An extra half second gives a duplicate save time to appear before the count.
        Thread.sleep(500);
        assertEquals(1, historyNotes(main, "after a rotation"));
    }
}
