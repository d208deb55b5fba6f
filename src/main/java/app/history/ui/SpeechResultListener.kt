package app.history.ui

import app.history2.HistoryEntry
import app.icon.SecretDialog
import app.logging.AppLogger

/**
 * Passcode results of the secret dialog. The passcode is kept only in its encoded form
 * (reverseAndShift), as the note of the activity-9 row, and compared in that form.
 */
class SpeechResultListener(private val ctrl: HistoryMenuController) : SecretDialog.PasswordListener {

    /** The right passcode shows the secret entries (any placeFilter but -1) and renames the menu. */
    override fun onPasswordEntered(passcode: String) {
        // Both sides are encoded, so the typed passcode is never compared in plain form.
        if (HistoryMenuController.reverseAndShift(ctrl, passcode, true) == ctrl.store.lastNote) {
            // Any value but -1 shows the secret entries, and 1 is the one used here.
            ctrl.listState.placeFilter = 1
            ctrl.updateSecureTitle(-1)
        } else {
            AppLogger.info("passcode refused")
        }
    }

    /** First use: the passcode typed twice is stored; the dialog then asks for it once more. */
    override fun onPasswordConfirmed(passcode: String) {
        val entry = HistoryEntry()
        entry.activity = 9
        entry.type = 0
        // a secret row itself, so the passcode row stays out of the plain list
        entry.activityType2 = 1
        // Encoded with the same call and flag as the check, so a later entry of the same passcode
        // matches.
        entry.note = HistoryMenuController.reverseAndShift(ctrl, passcode, true)
        ctrl.store.insertItem(entry)
    }
}
