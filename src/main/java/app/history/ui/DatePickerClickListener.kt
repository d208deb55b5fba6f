package app.history.ui

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import app.logging.AppUtilsKt
import java.text.ParseException
import java.util.Calendar

/**
 * Opens a date picker at the date in the field (today if it holds none); the picked date is
 * written back into the field and the search applied.
 */
class DatePickerClickListener(private val field: EditText, private val parts: DateFilterDialog.ViewParts) :
    View.OnClickListener, DatePickerDialog.OnDateSetListener {

    override fun onClick(view: View) {
        val calendar = Calendar.getInstance()
        try {
            // Text that doesn't parse leaves the calendar at the current date.
            calendar.time = AppUtilsKt.dateFormat.parse(field.text.toString())
        } catch (e: ParseException) {
            // "-1" (no start) or an empty field: start at today
        }
        DatePickerDialog(view.context, this, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // DatePickerDialog reports the month zero-based, as Calendar expects, so it is passed on
        // unchanged.
        calendar.set(year, month, dayOfMonth)
        field.setText(AppUtilsKt.dateFormat.format(calendar.time))
        // Every pick reruns the search at once.
        parts.applySearch(parts)
    }
}
