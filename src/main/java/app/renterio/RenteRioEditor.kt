/*
 * Builds a dialog for editing one DicItem and reports the result through a
 * RenteRioController.ItemListener. The constructor reads a positional list holding the ItemDialog
 * host, the CategoryResources, the DicItem and its list position, in that order. Four buttons
 * share the EditorClickListener class, keyed by index: category picker, icon history, save and
 * cancel. populateCheckboxes and updateViews fill the dialog from data. save then writes the
 * fields back into that same DicItem object, reports either the edit or the dismissal, and closes
 * the dialog.
 */
package app.renterio

import android.app.Activity
import android.app.Dialog
import android.text.format.DateUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.view.View
import app.category.CategoryDialog
import app.category.CategoryResources
import app.icon.IconHistoryDialog
import app.logging.AppLogger
import app.logging.AppUtilsKt.createBottomDialog
import com.brasavo.lifelog.R

class RenteRioEditor @Suppress("UNCHECKED_CAST")
constructor(targetObjects: List<Any>, private val callback: RenteRioController.ItemListener) {

    /**
     * targetObjects must hold at least four elements of these types in this order, or the casts
     * throw.
     */
    private val fragment: ItemDialog = targetObjects[0] as ItemDialog
    private val arrays: CategoryResources = targetObjects[1] as CategoryResources
    /**
     * data is public and mutable, and save edits this same object in place before handing it to
     * the callback.
     */
    @JvmField var data: DicItem = targetObjects[2] as DicItem // save info
    private val position: Int = targetObjects[3] as Int
    @JvmField val dialog: Dialog

    init {
        AppLogger.logCaller()
        // The dialog is created first because the button lookups below need its inflated layout.
        // fragment.context must be an Activity for the cast to succeed.
        dialog = createBottomDialog(fragment.context as Activity, R.layout.history_renterio_editor, 1)

        // The index given to each EditorClickListener must match a branch of its when: 0 opens the
        // action picker, 1 icons, 2 save, 3 cancel.
        dialog.findViewById<Button>(R.id.btnAction).apply {
            typeface = arrays.typeface
            setOnClickListener(EditorClickListener(0, this@RenteRioEditor))
        }
        dialog.findViewById<Button>(R.id.btnIconMush).apply {
            typeface = arrays.typeface
            setOnClickListener(EditorClickListener(1, this@RenteRioEditor))
        }
        dialog.findViewById<Button>(R.id.btnAdd).apply {
            setOnClickListener(EditorClickListener(2, this@RenteRioEditor))
            typeface = arrays.typeface
        }
        dialog.findViewById<Button>(R.id.btnCancel).apply {
            setOnClickListener(EditorClickListener(3, this@RenteRioEditor))
            typeface = arrays.typeface
        }
    }

    /**
     * <pre>
     * checkbox binder
     */
    fun populateCheckboxes(fromEditor: Boolean) {
        val cbGeo = dialog.findViewById<CheckBox>(R.id.cbGeo)
        val cbOpenEditor = dialog.findViewById<CheckBox>(R.id.cbOpenEditor)
        // When opened from the editor, the checkboxes mirror bits of data.type and flag 255
        // redraws title, action and value. Otherwise both boxes start unchecked and only the
        // action button (flag 2) is drawn.
        if (fromEditor) {
            // bit 1: geo, bit 2: open editor
            cbGeo.isChecked = (data.type and 1) != 0
            cbOpenEditor.isChecked = (data.type and 2) != 0
            updateViews(255)
        } else {
            cbGeo.isChecked = false
            cbOpenEditor.isChecked = false
            updateViews(2)
        }
    }

    /**
     * <pre>
     * view binder
     */
    fun updateViews(flag: Int) {
        // flag is a bitmask: 1 fills the title, 2 the action button, 4 the value field. For
        // example, 6 redraws the action and the value but leaves the title untouched.
        val item = data.item
        if (flag and 1 != 0) {
            dialog.findViewById<EditText>(R.id.etTitle).setText(data.title)
        }
        if (flag and 2 != 0) {
            arrays.updateCategoryList(item)
            val actionNames = arrays.getActionNames()
            val categoryList: Array<String> = arrays.getCategoryList()
            var category: Int = item.activity
            // This uses the same fallback as the list rows: activity -1 or above 8 becomes index
            // 0, which keeps actionNames and colors in range.
            if (category == -1 || category > 8) category = 0
            val activityType1: Int = item.activityType1
            val color: Int = arrays.colors.getColor(category, 0)
            // Unlike the list row, no "(value)" suffix is added when activityType1 is outside
            // categoryList.
            val comment: String =
                "  " + actionNames[category] +
                if (activityType1 in 0..<categoryList.size) "/" + categoryList[activityType1] else ""

            dialog.findViewById<Button>(R.id.btnAction).apply {
                setText(comment)
                typeface = arrays.typeface
                setTextColor(color)
            }
        }
        if (flag and 4 != 0) {
            val etValue = dialog.findViewById<EditText>(R.id.etValue)
            // activity 3 keeps its value as a time length, shown in seconds
            val value: Int = if (item.activity == 3) item.timeLength / DateUtils.SECOND_IN_MILLIS.toInt() else item.activityValue
            // A zero or negative value leaves the field's current text as it is, so an unset value
            // is not shown as 0.
            if (value > 0) {
                etValue.setText(value.toString())
            }
        }
    }

    /**
     * value saver
     */
    private fun save(saves: Boolean) {
        AppLogger.logCaller()
        if (saves) {
            val etTitle: EditText? = dialog.findViewById<EditText?>(R.id.etTitle)
            val etValue: EditText? = dialog.findViewById<EditText?>(R.id.etValue)
            val cbGeo: CheckBox? = dialog.findViewById<CheckBox?>(R.id.cbGeo)
            val cbOpenEditor: CheckBox? = dialog.findViewById<CheckBox?>(R.id.cbOpenEditor)
            // An empty value field saves 0. Any other text goes through toInt, which throws
            // NumberFormatException for non-numeric text or numbers outside the Int range.
            val tempValueStr: String = etValue!!.getText().toString()
            val tempValue = if (tempValueStr.isEmpty()) 0 else tempValueStr.toInt()

            val saveInfo: DicItem = data

            val titleStr: String = etTitle!!.getText().toString()
            saveInfo.title = titleStr
            // The title is stored both as the DicItem title and as the item's note.
            saveInfo.item.setNote(titleStr)

            // bit 1: geo, bit 2: open editor
            val checkBoxFlag: Int =
                    (if (cbGeo!!.isChecked) 1 else 0) or
                    (if (cbOpenEditor!!.isChecked) 2 else 0)
            // type is rebuilt only from the two checkboxes, so any other bits of the old type are
            // dropped. With both boxes checked, type becomes 3.
            saveInfo.type = checkBoxFlag

            saveInfo.usenum = data.usenum

            val item = saveInfo.item
            // For activity 3 the entered number is seconds and is stored as milliseconds in
            // timeLength, so 90 becomes 90000, and activityValue is reset to 0. Other activities
            // store the number directly as activityValue.
            if (item.activity == 3) {
                item.timeLength = tempValue * DateUtils.SECOND_IN_MILLIS.toInt()
                item.activityValue = 0
            } else {
                item.activityValue = tempValue
            }

            saveInfo.item = item

            // The position from the constructor is passed back together with the edited item.
            callback.onEntryChosen(saveInfo, position)
        } else {
            callback.onDismiss()
        }
        // The dialog is dismissed on both paths, after the callback has run.
        dialog.dismiss()
    }

    /**
     * <pre>
     * Editor click listener
     * @param which specifies target to be clicked
     */
    class EditorClickListener(private val which: Int, private val owner: RenteRioEditor): View.OnClickListener {

        /**
         * Both pickers open on the host ItemDialog's fragment manager with the tag "tag", and each
         * receives a handler bound to this editor. Indexes other than 0 to 3 throw
         * NullPointerException.
         */
        override fun onClick(v: View?) {
            when (which) {
                0 -> CategoryDialog(owner.fragment.parent, ItemSelectHandler(owner))
                            .show(owner.fragment.requireFragmentManager(), "tag")
                1 -> IconHistoryDialog().show(owner.fragment.requireFragmentManager(), "tag", IconInsertHandler(owner))
                2 -> owner.save(true)
                3 -> owner.save(false)
                else -> throw NullPointerException()
            }
        }
    }
}
