package app.category

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import app.logging.AppLogger
import app.logging.AppUtilsKt.createBottomDialog
import app.history.ui.HistoryFragment
import app.history2.HistoryEntry
import app.icon.IconHistoryDialog
import com.brasavo.lifelog.R

/**
 *
 * Category select/modify dialog
 * see category_modify_dialog.xml category_editor.xml
 *
 *
 */
@SuppressLint("ValidFragment")
class CategoryDialog(_parent: HistoryFragment, // Parent fragment
                     _listener: CategorySelectListener // Category modify event listener
) : DialogFragment() {

    /**
     * Captured once at construction, so the dialog stays bound to this host and listener; the
     * framework cannot rebuild it with arguments after recreation.
     */
    private val hostFragment = _parent    // Host access

    private val selectionListener = _listener    // Category modify event listener

    private lateinit var dbAdapter: CategoryDao //  Database access

    private lateinit var listAdapter: CategoryAdapter  //  Category list adapter

    private lateinit var dialog: Dialog    //   Category selector

    /**
     * Shared with the editor, which takes its button typeface from here; read at construction, so
     * the host must already supply its resources.
     */
    @JvmField val resources = hostFragment.mCustomArray    // Category resources

    /**
     * -1 means nothing is chosen; it is reset to -1 whenever a deeper level still has items.
     */
    var selectedPosition = -1    //  Category selected position

    /**
     * 1 lists actions, 2 lists sub-categories of the chosen action; any other value makes
     * reloadList return 0.
     */
    var selectionLevel = 1   //  Category selection level

    /**
     * Collects choices across levels: level 1 fills info.activity, level 2 fills
     * info.activityType1, each as the clicked position plus one.
     */
    var draftEntry = CategoryItem(-1, "", "", HistoryEntry(), 0, -1) //  Category draft entry

    /**
     *
     * Category selection/change listener
     *
     */
    interface CategorySelectListener {

        fun onCategorySelected(position: Int, entry: CategoryItem)

    }

    /**
     *
     * Reload category list from database
     *
     * @return Number of items in the reloaded list, 0 if the level has no list
     *
     */
    fun reloadList(): Int {
        // Needs listAdapter and dbAdapter, which are only set once CategoryList has been built.
        AppLogger.logCaller()
        listAdapter.clear() // Clear array list
        var actionIndex = -1
        var querySelect = 0
        when (selectionLevel) {
            1 -> { //  Sub action selection
                querySelect = 1
            }
            2 -> { //  Detail type selection, filter by sub action
                querySelect = 2
                // At level 2 the query is narrowed by the sub-category already stored in the draft
                // as well as by its action.
                actionIndex = draftEntry.info.activityType1
            }
            else -> return 0
        }
        val list = dbAdapter.queryItems(querySelect, draftEntry.info.activity, actionIndex)  // Query actions/categories from database
        for (entry in list) {
            listAdapter.add(entry)    //  Add to category selection list by [querySelect] level
        }
        listAdapter.notifyDataSetChanged()  // Redraw the ListView
        // A zero count tells the click handler that the draft is complete and the dialog should
        // close.
        return listAdapter.count
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Empties the list so a later show starts with no stale rows before reloadList runs.
        listAdapter.clear()
        super.onDismiss(dialog)
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        AppLogger.logCaller()
        // Built only for its side effects: it assigns dialog, listAdapter and dbAdapter and loads
        // level 1, so dialog is set by the next line.
        CategoryList(context!!)    // Builds the category list dialog
        return dialog
    }

    /**
     *
     * Category list view
     * see category_modify_dialog.xml
     *
     */
    inner class CategoryList(context: Context) {

        val listView: ListView  //  Category list view
        val outer: CategoryDialog get() = this@CategoryDialog

        init {
            AppLogger.logCaller()
            // Layout must contain a ListView with id scrollView, or the cast below fails.
            dialog = createBottomDialog(context as Activity, R.layout.category_modify_dialog, 1)  // Creates stand-alone dialog
            listView = dialog.findViewById(R.id.scrollView) as ListView   //  Searches for a child view with the given id

            // create array list
            val list = ArrayList<CategoryItem>()  // Creates category array list

            listAdapter = CategoryAdapter(hostFragment, list)    // Creates category list adapter with host's resources

            listView.adapter = listAdapter        //  Sets the data behind this ListView
            // Choice mode is none, so the list never keeps a checked row; selectedPosition tracks
            // the pick.
            listView.choiceMode = AbsListView.CHOICE_MODE_NONE

            /**
             * Sets the listener that will be called when an item in this list has been clicked.
             */
             listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    selectedPosition = position
                    // An id of -1 marks a click on the row's menu view from CategoryAdapter, so it
                    // opens the editor instead of advancing a level.
                    if (id != -1.toLong()) { // Item selection; id -1 comes from the item's menu click
                        val entry = listView.getItemAtPosition(position) as CategoryItem    // Retrieves the item at given position
                        when (selectionLevel) {
                            1 -> //  1st: Sub action selection
                                draftEntry.info.activity = position + 1
                            else -> //  2nd: Category selection
                                draftEntry.info.activityType1 = position + 1
                        }
                        // Advance before reloading, since reloadList picks its query from
                        // selectionLevel.
                        selectionLevel++  // Increase selection level
                        listView.clearChoices()
                        val entryReloaded = reloadList()     // Load the list of the next selection level
                        if (entryReloaded != 0) {   // Next level has items to select
                            selectedPosition = -1
                        } else {
                            // Only reached when the next level is empty, for example after a
                            // level-2 pick where selectionLevel becomes 3.
                            selectionListener.onCategorySelected(selectedPosition, entry)
                            dismiss() // Close category selection dialog
                        }
                    } else {    //  Edit category entry
                        val entry = listView.getItemAtPosition(position) as CategoryItem   // Retrieves the item at given position
                        val ctx = view.context
                        AppLogger.logCaller()
                        // The editor gets a listener built for this list; its save reports the
                        // current selectedPosition.
                        val dialog = CategoryEditor(ctx, CategoryItemListener(this@CategoryList)) // Category modify  dialog
                        dialog.setEntry(entry)  // Edit the specified category entry
                        val colorVal = entry.color
                        // Shown without a prefix so updateEntry can parse it back as base-16; a
                        // negative color shows as eight hex digits.
                        dialog.colorField.setText(java.lang.Integer.toHexString(colorVal))
                        dialog.iconField.setText(entry.icon)
                        dialog.titleField.setText(entry.title)
                        dialog.noteField.setText(entry.info.note)
                        dialog.iconButton.text = entry.icon
                        dialog.dialog.show()     // Shows the dialog
                    }
                }
            }
            /**
             * Register a callback to be invoked when an item in this AdapterView has been selected.
             */
            listView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    selectedPosition = position
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }

            // Created after the listeners but before reloadList, which queries through it.
            dbAdapter = CategoryDao(context)      // Creates category database adapter
            reloadList()    // Update category list
        }

    }

    /**
     *
     * Category editor
     * see category_editor.xml
     *
     */
    @SuppressLint("InflateParams")
    inner class CategoryEditor(context: Context,
                               val changeListener: CategorySelectListener // Category modify event listener
    ) {

        val dialog: Dialog

        val iconField: EditText
        val titleField: EditText
        val noteField: EditText
        val colorField: EditText // Category color code in hex
        val iconButton: Button  //  Button to open icon selection dialog
        private lateinit var entry: CategoryItem

        init {
            AppLogger.logCaller()
            dialog = createBottomDialog(context as Activity, R.layout.category_editor, 1)  // Creates stand-alone dialog
            iconField = dialog.findViewById(R.id.etIcon) as EditText
            titleField = dialog.findViewById(R.id.etTitle) as EditText
            noteField = dialog.findViewById(R.id.etNote) as EditText
            colorField = dialog.findViewById(R.id.etColor) as EditText
            iconButton = dialog.findViewById(R.id.btnIconMush) as Button  //  Category Icon
            iconButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val dlg = IconHistoryDialog()
                    dlg.show(fragmentManager!!, "tag", object : IconHistoryDialog.ResultListener {
                        override fun onResult(_icon: String?) {
                            if (_icon == null) return
                            iconField.setText(_icon)
                            iconButton.text = _icon
                        }
                    })
                }
            })
            // Uses the category resources typeface so icon characters in the button text render.
            iconButton.typeface = resources.typeface
            val yesButton = dialog.findViewById(R.id.btnOk) as Button
            yesButton.setOnClickListener {
                AppLogger.logCaller()
                // Edits the same object that was handed to setEntry, so the list row holds the new
                // values without a reload.
                val editedEntry = entry
                updateEntry(editedEntry)    // Update the modified category entry
                changeListener.onCategorySelected(selectedPosition, editedEntry) // Notify updated event
                dialog.dismiss()
            }
            yesButton.typeface = resources.typeface
            val noButton = dialog.findViewById(R.id.btnCancel) as Button
            noButton.setOnClickListener {
                AppLogger.logCaller()
                dialog.dismiss()
            }
            noButton.typeface = resources.typeface
            val  btnColor = dialog.findViewById(R.id.btnColor) as Button
            btnColor.setOnClickListener {
                AppLogger.logCaller()
            }
        }

        /**
         *
         * Edits the specified category entry
         *
         * @param entry Category entry
         *
         */
        internal fun setEntry(entry: CategoryItem) {
            this.entry = entry
        }

        /**
         *
         * Update the modified category entry
         *
         */
        private fun updateEntry(entry: CategoryItem) {
            AppLogger.logCaller()
            entry.icon = iconField.text.toString()    // Category icon
            entry.title = titleField.text.toString()  // Category name
            entry.info.setNote(noteField.text.toString())  // Category note
            // Parsed as a Long so eight-digit values above 7fffffff fit, then cut to Int; an empty
            // or non-hex field keeps the previous color.
            entry.color = colorField.text.toString().toLongOrNull(16)?.toInt() ?: entry.color  // Color is shown in hex
            dbAdapter.updateEntry(entry)     // Update category into database
        }

    }

}
