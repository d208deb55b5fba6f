/*
 * A dialog that edits one history entry. onCreateView takes the entry and its row id out of the
 * shared preferences, removes those handoff keys, wires the controls and fills every field with
 * updateView(15). The category picker changes the entry directly, while the date, time, value and
 * note controls change only the fields, and the note can be switched between plain text and a
 * MarkAdapter checklist that keeps cbComplete in step. saveEntry reads the fields back into the
 * entry, passes it with dbId to the listener's save, and reports command 2 with the id that save
 * returned.
 */
package app.history.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.category.CategoryDialog
import app.category.CategoryItem
import app.category.CategoryResources
import app.core.marks.MarkAdapter
import app.core.marks.MarkLine
import app.history2.HistoryEntry
import app.logging.AppUtilsKt
import app.ui.binding.EditorBinding
import com.brasavo.lifelog.R
import unnamed.DialogDismissClickListener
import unnamed.PeriodClickListener
import java.util.Calendar

/**
 * Editor of one history entry. HistoryMenuController.editItem leaves the entry in preference slot
 * 1 and its row id in pref_db_id (-1 for a new entry); saving hands it to the listener.
 */
@SuppressLint("ValidFragment")
class EditorFragment(@JvmField val parentActivity: HistoryFragment, @JvmField val listener: ItemChangedListener) :
    DialogFragment(), MarkAdapter.MarkChangeListener {

    /**
     * Implemented by the host. save gets the row id (dbId, -1 for a new row) and the entry, and
     * returns the id the entry was stored under; notifyChanged gets a command and an optional map,
     * here 0 for the map, 1 for sharing and 2 after a save.
     */
    interface ItemChangedListener {
        fun save(index: Int, entry: HistoryEntry): Int
        fun notifyChanged(command: Int, map: Map<String, Any>?)
    }

    lateinit var binding: EditorBinding
    /** the entry being edited */
    @JvmField var entry = HistoryEntry()
    /** row id to update, -1 inserts */
    @JvmField var dbId = -1
    /**
     * Category names, colors and typeface, taken from the parent fragment in onCreateView;
     * updateView reads it, so it must not run before the view is created.
     */
    private lateinit var customArray: CategoryResources
    /**
     * Non-null only while the note is shown as a checklist; saveEntry and the complete box use it
     * to tell where the note text currently lives.
     */
    private var markAdapter: MarkAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.editor_fragment, container, false)
        customArray = parentActivity.mCustomArray
        val prefs = parentActivity.mPrefs
        // The entry is loaded from slot 1 only when pref_include_obj is set; otherwise the entry
        // keeps its current value.
        if (prefs.getBoolean("pref_include_obj", false)) entry.load(prefs, 1)
        dbId = prefs.getInt("pref_db_id", -1)
        // The handoff keys are removed once read, so a later open without a fresh handoff reads
        // dbId as -1.
        prefs.edit().remove("pref_include_obj").remove("pref_exchange").remove("pref_db_id").remove("pref_action").apply()
        // a new entry starts now
        if (entry.timeStart == -1L) entry.timeStart = System.currentTimeMillis()

        binding.apply {
            btn1Day.setOnClickListener(PeriodClickListener(0, this@EditorFragment))
            btn1Week.setOnClickListener(PeriodClickListener(1, this@EditorFragment))
            btn1Month.setOnClickListener(PeriodClickListener(2, this@EditorFragment))
            btnAction.typeface = customArray.typeface
            btnAction.setOnClickListener {
                // The picked category sets activity and activityType1 on the edited entry (the
                // callback's own entry parameter shadows it, hence the qualified name) and redraws
                // only the category button, flag 2.
                CategoryDialog(parentActivity, object : CategoryDialog.CategorySelectListener {
                    override fun onCategorySelected(position: Int, entry: CategoryItem) {
                        this@EditorFragment.entry.activity = entry.info.activity
                        this@EditorFragment.entry.activityType1 = entry.info.activityType1
                        updateView(2)
                    }
                }).show(parentFragmentManager, "tag")
            }
            btnMush.setOnClickListener(IconPickerClickListener(this@EditorFragment))
            btnIconMush.setOnClickListener(IconInsertClickListener(this@EditorFragment))
            // Passes command 11 and the current row id; for an entry not yet saved that id is -1.
            btnGeo.setOnClickListener { parentActivity.mDoCmd.startGeoService(11, dbId) }
            btnList.setOnCheckedChangeListener { _, checked -> showList(checked) }
            // Checking the box sets every mark to 1 and unchecking sets them to 0; while the note
            // is plain text there is no adapter and nothing happens.
            cbComplete.setOnClickListener {
                markAdapter?.apply { setAllMarks(if (cbComplete.isChecked) 1 else 0); notifyDataSetChanged() }
            }
            etNote.typeface = customArray.typeface
            etNote.onFocusChangeListener = NoteFocusListener(this@EditorFragment)
            etValue.onFocusChangeListener = SearchFocusListener(this@EditorFragment)
            ivPicture.setOnClickListener(ClearVisibilityListener(ivPicture))
            btnMenu.setOnClickListener(MenuClickListener(this@EditorFragment))
            btCancel.setOnClickListener(DialogDismissClickListener(0, this@EditorFragment))
            btAdd.setOnClickListener(DialogDismissClickListener(1, this@EditorFragment))
        }
        // 15 sets all four flag bits, so every field is filled from the entry.
        updateView(15)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppUtilsKt.setupBottomDialog(dialog as Dialog, requireContext(), 1)
    }

    /**
     * Flags: 1 date, times and secret mark, 2 category button, 4 value (seconds for a timer),
     * 8 note and its picture.
     */
    fun updateView(flags: Int) {
        if (flags and 1 != 0) {
            binding.etDate.setText(AppUtilsKt.dateFormat.format(entry.timeStart))
            binding.etTime.setText(AppUtilsKt.timeFormat.format(entry.timeStart))
            // timeEnd -1 means no end and leaves the field empty; saveEntry turns an empty or
            // unparsable field back into -1.
            binding.etTimeTo.setText(if (entry.timeEnd == -1L) "" else AppUtilsKt.timeFormat.format(entry.timeEnd))
            // Any activityType2 other than -1 turns the secret toggle on; saveEntry writes it back
            // as 1 or -1.
            binding.btnSec.isChecked = entry.activityType2 != -1
        }
        if (flags and 2 != 0) {
            customArray.updateCategoryList(entry)
            var category = entry.activity
            // -1 and codes above 8 are drawn as action 0, so the name and color lookups get index
            // 0; e.g. activity 12 shows action 0's name and color.
            if (category == -1 || category > 8) category = 0
            val categoryList = customArray.getCategoryList()
            val type = entry.activityType1
            // The type is appended only for 1 up to the list size minus one; e.g. type 2 with a
            // five-entry list gives the action name, a slash and list entry 2, while type 0 shows
            // the action name alone.
            binding.btnAction.text = "  " + customArray.getActionNames()[category] +
                    if (type in 1..<categoryList.size) "/" + categoryList[type] else ""
            binding.btnAction.setTextColor(customArray.colors.getColor(category, 0))
        }
        if (flags and 4 != 0) {
            // For a timer (activity 3) the field shows timeLength in whole seconds, e.g. 90500 ms
            // shows 90; other actions show activityValue, and zero or negative values leave the
            // field empty.
            val value = if (entry.activity == 3) entry.timeLength / DateUtils.SECOND_IN_MILLIS.toInt() else entry.activityValue
            binding.etValue.setText(if (value > 0) value.toString() else "")
        }
        if (flags and 8 != 0) {
            binding.etNote.setText(entry.note)
            // The picture is looked up from the note text; when there is none the whole picture
            // frame is hidden.
            val picture = parentActivity.mDoCmd.getSourceBitmap(entry.note)
            binding.ivPicture.setImageBitmap(picture)
            binding.frmPicture.visibility = if (picture == null) View.GONE else View.VISIBLE
        }
    }

    /** Shows the note as a checklist of marked lines, or back as text. */
    private fun showList(list: Boolean) {
        if (list) {
            // The checklist is built from the text field rather than from the entry, so unsaved
            // edits of the note carry over.
            markAdapter = MarkAdapter(requireContext(), ArrayList(), this).apply { loadNotes(binding.etNote.text.toString()) }
            binding.lvAI.adapter = markAdapter
            binding.cbComplete.isChecked = markAdapter!!.isAllUnmarked()
        } else {
            // Leaving list mode writes the checklist back into the text field and drops the
            // adapter, so saveEntry reads the note from the text again.
            markAdapter?.let { binding.etNote.setText(it.getAllText()) }
            markAdapter = null
        }
        binding.lvAI.visibility = if (list) View.VISIBLE else View.GONE
        binding.etNote.visibility = if (list) View.GONE else View.VISIBLE
    }

    override fun onMarkChanged(mark: MarkLine?, position: Int) {
        // Called back by the MarkAdapter made in showList, which gets this fragment as its
        // listener.
        binding.cbComplete.isChecked = markAdapter!!.isAllUnmarked()
    }

    /** Moves the date field on by the given days. */
    fun shiftDate(days: Int) {
        val cal = Calendar.getInstance()
        // The date field is parsed with midnight appended; if it does not parse the field is left
        // as it is. E.g. shiftDate(7) moves the date one week on, crossing month ends as Calendar
        // does.
        cal.time = AppUtilsKt.parseDate(binding.etDate.text.toString() + " 00:00") ?: return
        cal.add(Calendar.DAY_OF_MONTH, days)
        binding.etDate.setText(AppUtilsKt.dateFormat.format(cal.time))
    }

    fun hideKeyboardOnFocusLost(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /** Reads the fields into the entry, saves it and reports the change. */
    fun saveEntry() {
        val date = binding.etDate.text.toString() + " "
        // Date and time are joined with a space and parsed together; if they do not parse,
        // timeStart keeps its previous value.
        AppUtilsKt.parseDate(date + binding.etTime.text)?.let { entry.timeStart = it.time }
        // The end time takes the start's date; an empty or unparsable end gives -1, no end.
        entry.timeEnd = AppUtilsKt.parseDate(date + binding.etTimeTo.text)?.time ?: -1
        val valueText = binding.etValue.text.toString()
        // An empty field counts as 0.
        val value = if (valueText.isEmpty()) 0 else valueText.toInt()
        if (entry.activity == 3) {
            // Seconds go back to milliseconds for a timer, e.g. 90 gives 90000, and the plain
            // value is cleared.
            entry.timeLength = value * DateUtils.SECOND_IN_MILLIS.toInt()
            entry.activityValue = 0
        } else {
            entry.activityValue = value
        }
        // In list mode the note comes from the checklist, otherwise from the text field.
        entry.setNote(markAdapter?.getAllText()?.toString() ?: binding.etNote.text.toString())
        entry.activityType2 = if (binding.btnSec.isChecked) 1 else -1
        // dbId -1 asks the listener for a new row; the id it returns is reported under iDB_ID with
        // command 2.
        val id = listener.save(dbId, entry)
        listener.notifyChanged(2, mapOf("iDB_ID" to id))
    }
}
