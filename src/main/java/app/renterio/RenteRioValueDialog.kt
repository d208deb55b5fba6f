/*
 * Shows a dialog that asks for a numeric value for one DicItem and passes the item on through the
 * host ItemDialog's listener. The constructor reads the ItemDialog, CategoryResources and DicItem
 * from fixed positions in targetObjects. Set and Cancel share ValueClickListener, keyed 0 and 1,
 * and both paths end by dismissing this dialog and then the host ItemDialog.
 */
package app.renterio

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import app.category.CategoryResources
import app.logging.AppLogger
import app.logging.AppUtilsKt.createBottomDialog
import com.google.android.material.textfield.TextInputLayout
import com.brasavo.lifelog.R

class RenteRioValueDialog(targetObjects: List<Any>) {
    private val fragment: ItemDialog
    private val arrays: CategoryResources
    private val data: DicItem
    val dialog: Dialog

    init {
        // targetObjects must hold these three types at indexes 0 to 2, or the casts throw.
        this.fragment = targetObjects[0] as ItemDialog
        this.arrays = targetObjects[1] as CategoryResources
        this.data = targetObjects[2] as DicItem
        AppLogger.info("")

        this.dialog = createBottomDialog(this.fragment.context as Activity, R.layout.history_renterio_input_val, 1)

        dialog.findViewById<Button>(R.id.btnSet).apply {
            setOnClickListener(ValueClickListener(0, this@RenteRioValueDialog))
            typeface = arrays.typeface
        }
        dialog.findViewById<Button>(R.id.btnCancel).apply {
            setOnClickListener(ValueClickListener(1, this@RenteRioValueDialog))
            typeface = arrays.typeface
        }
    }

    private fun save(save: Boolean) {
        AppLogger.logCaller()
        if (save) {
            val etValue = dialog.findViewById<TextInputLayout>(R.id.etValue)!!
            val value = etValue.getEditText()?.getText().toString()
            // Empty input stores -1 as activityValue. Non-numeric text makes toInt throw.
            val activityValue = if (value.isEmpty()) -1 else value.toInt()
            val item = data.item
            item.activityValue = activityValue
            // bit 1 of the type marks geo
            val type = if ((data.type and 1) != 0) 1 else 0
            // Only the geo bit of data.type is forwarded, as 1 or 0, while the last two arguments
            // are fixed at -1 and 0.
            fragment.listener.onItemDecided(item, type, -1, 0)
        }
        dialog.dismiss()
        // The host fragment is dismissed whether or not a value was set.
        fragment.dismiss()
    }


    private class ValueClickListener(private val which: Int, private val owner: RenteRioValueDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (which) {
                0 -> owner.save(true)
                1 -> owner.save(false)
                else -> throw NullPointerException()
            }
        }
    }
}
