/*
 * Asks for a passcode in a bottom dialog and reports it through PasswordListener, in one of two
 * modes chosen by validated before the dialog is built. With validated false only the first field
 * shows, and OK reports the text as entered and closes the dialog. With it true a second field is
 * shown, and OK reports the passcode as confirmed only when both fields match.
 */
package app.icon

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.brasavo.lifelog.MainActivity
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import app.logging.AppLogger.info
import app.logging.AppLogger.logCaller
import app.logging.AppUtilsKt.createBottomDialog
import androidx.fragment.app.DialogFragment

class SecretDialog: DialogFragment() {
    /**
     * Receives only non-empty passcodes; with no listener set, entries are dropped.
     */
    var listener: PasswordListener? = null
    /**
     * Read when the dialog is created and at each OK; set it before showing to require the
     * passcode twice.
     */
    var validated: Boolean = false

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val activity = requireActivity() as MainActivity
        val dialog = createBottomDialog(activity, R.layout.history_secret_dialog, 0)
        val app: AnalyticsApp = activity.application as AnalyticsApp
        val typeface: Typeface? = app.typeface

        val edPasscode  = dialog.findViewById<View?>(R.id.edInput) as EditText
        val edPasscode2  = dialog.findViewById<View?>(R.id.edInput2) as EditText
        val validateRow = dialog.findViewById<View?>(R.id.validate) as LinearLayout
        if (!validated) validateRow.visibility = View.GONE
        val btnCancel: Button = dialog.findViewById<View?>(R.id.btnCancel) as Button
        btnCancel.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                info("click btnCancel")
                // Cancel passes an empty passcode, so no callback fires and the dialog just
                // closes.
                submitResult("")
            }
        })
        btnCancel.setTypeface(typeface)
        val btnOk: Button = dialog.findViewById<View?>(R.id.btnOk) as Button
        btnOk.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                info("click btnOk")
                if (validated) {
                    val passcode: String = edPasscode.text.toString()
                    val passcode2: String = edPasscode2.text.toString()
                    val result = (passcode == passcode2)
                    // A mismatch clears both fields and keeps the dialog open for another try; a
                    // match reports the passcode, clears the fields and switches to single-entry
                    // mode without closing.
                    if (!result) {
                        logCaller()
                        edPasscode.setText("")
                        edPasscode2.setText("")
                    } else {
                        if (passcode.isNotEmpty() && listener != null) {
                            listener!!.onPasswordConfirmed(passcode)
                        }
                        edPasscode.setText("")
                        edPasscode2.setText("")
                        validateRow.visibility = View.GONE
                        validated = false
                    }
                } else submitResult(edPasscode.text.toString())
            }
        })
        btnOk.setTypeface(typeface)
        return dialog
    }

    private fun submitResult(passcode: String) {
        // This log records only whether a passcode was typed, not its text.
        info("result=" + if (passcode.isEmpty()) "empty" else "entered")
        if (passcode.isNotEmpty() && listener != null) {
            listener!!.onPasswordEntered(passcode)
        }
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismiss()
    }

    interface PasswordListener {
        fun onPasswordEntered(passcode: String)
        fun onPasswordConfirmed(passcode: String)
    }
}
