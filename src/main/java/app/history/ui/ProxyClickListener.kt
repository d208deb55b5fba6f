package app.history.ui

import android.view.View

/**
 * The calendar button stands in for the hidden date field, whose click opens the date picker.
 */
class ProxyClickListener(private val parts: DateFilterDialog.ViewParts) : View.OnClickListener {

    override fun onClick(view: View) {
        // performClick runs the field's own click listener, even though the field is hidden.
        parts.binding.etDateFrom.performClick()
    }
}
