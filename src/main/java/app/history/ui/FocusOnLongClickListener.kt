package app.history.ui

import android.view.View

/**
 * A long press gives the date field the focus, so the date can be typed by hand.
 */
class FocusOnLongClickListener : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        view.requestFocus()
        // Returning true consumes the press, so no click follows it.
        return true
    }
}
