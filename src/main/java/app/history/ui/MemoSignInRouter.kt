package app.history.ui

import android.app.Activity
import android.content.Intent
import app.history2.HistoryEntry
import app.logging.AppLogger
import com.brasavo.lifelog.app.AnalyticsApp
import com.brasavo.lifelog.firebase.SignInActivity

/**
 * Sends the memo of an entry, opening the sign-in screen first when the
 * user is not signed in.
 */
class MemoSignInRouter(activity: Activity, _item: HistoryEntry?) {
    /**
     * Building the router sends the memo at once. The result of this isSignedIn call is not used.
     */
    init {
        AppLogger.logCaller()
        val app = activity.applicationContext as AnalyticsApp
        app.appState.isSignedIn()
        sendMemo(activity, _item)
    }
    /**
     * Not signed in: starts SignInActivity with the memo in SEND_MEMO.
     * Signed in: saves the memo directly.
     */
    fun sendMemo(activity: Activity, _item: HistoryEntry?) {
        // A null entry sends nothing.
        if (_item != null) {
            val app = activity.applicationContext as AnalyticsApp
            val memo = _item.note
            val context = activity as androidx.fragment.app.FragmentActivity
            if (!app.appState.isSignedIn()) {
                AppLogger.info("sign on")
                val intent = Intent(context, SignInActivity::class.java)
                // NEW_TASK lets the sign-in screen start as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The memo is carried in SEND_MEMO so the sign-in screen receives it.
                intent.putExtra("SEND_MEMO", memo)
                context.startActivity(intent)
            } else { // signed in
                // When signed in, no screen is shown.
                app.appState.rtdb.writeMemo(memo)
            }
        }
    }

}
