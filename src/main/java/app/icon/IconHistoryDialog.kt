/*
 * Shows a bottom dialog with a five-column grid of words from the icon_dic table, sorted by how
 * often each was used, and returns the tapped word to a ResultListener. A spinner chooses a
 * filter; its entries are a fixed string array followed by package names read from icon_idx, and a
 * new selection reloads the grid through loadIcons. The selection moves with the Prev and Next
 * buttons or with a horizontal swipe of at least half the screen width. Its position is handed to
 * accessIntPref on dismissal under the same key that onCreateDialog uses to pick the starting
 * selection. Callers open it through the three-argument show so the listener is in place before
 * any result is delivered.
 */
package app.icon

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentValues
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.AppLogger.debug
import app.logging.AppLogger.info
import app.logging.AppLogger.logCaller
import app.logging.AppUtilsKt.accessIntPref
import app.logging.AppUtilsKt.createBottomDialog
import app.logging.AppUtilsKt.getScreenWidth
import app.util.StringUtils
import com.brasavo.lifelog.MainActivity
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class IconHistoryDialog: DialogFragment() {
    private lateinit var adapter: HistoryAdapter
    private lateinit var spinner: Spinner
    /**
     * Set by show and cleared in onDismiss; deliverResult skips the callback while it is null.
     */
    private var resultListener: ResultListener? = null
    /**
     * Assigned in onCreateDialog before the first loadIcons call; every query and the usage update
     * on tap go through it.
     */
    private lateinit var dbHelper: IconDatabase

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: MainActivity = requireActivity() as MainActivity
        val dialog: Dialog = createBottomDialog(activity, R.layout.history_iconmush_dialog,7)
        val app: AnalyticsApp = activity.application as AnalyticsApp
        val typeface: Typeface? = app.typeface
        val screenWidth = getScreenWidth(activity)
        // Minimum horizontal travel for a swipe; on a 1080-pixel-wide screen it is 540 pixels.
        val swipeThreshold = (screenWidth / 2).toFloat()

        val btnCancel: TextView = dialog.findViewById<View?>(R.id.btnCancel) as TextView
        btnCancel.setOnClickListener(ButtonListener(0, this))
        btnCancel.setTypeface(typeface)
        val btnPaste: Button = dialog.findViewById<View?>(R.id.btnPaste) as Button
        btnPaste.setOnClickListener(PasteListener)
        btnPaste.setTypeface(typeface)

        val dataList = ArrayList<IconWord>()
        adapter = HistoryAdapter(activity, dataList)
        adapter.setOnItemClickListener(object : HistoryAdapter.ItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                logCaller()
                val item = adapter.dataList[position]
                val rtnWord = item.word
                val rowId = item.id
                // Bumps the in-memory count and writes it to usenum only if a row with that _id is
                // still found, then hands the word back and dismisses; the grid order is not
                // recomputed here.
                item.useCount++
                val targetColumns = arrayOf("_id", "usenum", "word")
                val selectArg = arrayOf(rowId.toString())
                val db = dbHelper.database
                val cursor = db.query("icon_dic", targetColumns, "_id=?", selectArg, null, null, null)
                if (cursor.moveToFirst()) {
                    val values = ContentValues()
                    values.put("usenum", item.useCount)
                    db.update("icon_dic", values, "_id=?", selectArg)
                }
                cursor.close()
                dbHelper.dbHelper.close()
                deliverResult(rtnWord)
            }
        })

        val gridview: RecyclerView = dialog.findViewById<View?>(R.id.gridview) as RecyclerView
        gridview.setLayoutManager(GridLayoutManager(activity, 5))
        gridview.setHasFixedSize(true)
        gridview.setAdapter(adapter)
        gridview.startAnimation(
            AnimationUtils.loadAnimation(activity, R.anim.item_motion)
        )
        gridview.setOnFlingListener(FlingListener())
        gridview.setOnTouchListener(object : View.OnTouchListener {
            var downX: Float = -1.0f
            var downY: Float = -1.0f
            var upX: Float = 0f
            var upY: Float = 0f

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Returning false on ACTION_DOWN and on short moves leaves scrolling and cell taps
                // to the RecyclerView; only a qualifying swipe returns true and consumes the up
                // event.
                when (event.getAction()) {
                    (MotionEvent.ACTION_DOWN) -> {
                        downX = event.getX()
                        downY = event.getY()
                        return false
                    }
                    (MotionEvent.ACTION_UP) -> {
                        upX = event.getX()
                        upY = event.getY()
                        var diffX = (upX - downX).toInt()
                        var diffY = (upY - downY).toInt()
                        if (diffX < 0) diffX = -diffX
                        if (diffY < 0) diffY = -diffY
                        // With a threshold of 540, a press at x=900 released at x=300 travels 600
                        // pixels left, more than its vertical travel, so the next spinner entry is
                        // selected; the same move to the right selects the previous one.
                        if (downX > (upX + swipeThreshold) && diffX > diffY) { // right2Left
                            moveSelection(1)
                            return true
                        } else if (upX > (downX + swipeThreshold) && diffX > diffY) { // left2Right
                            moveSelection(-1)
                            return true
                        }
                        return false
                    }
                    else -> return false
                }
            }
        })

        // Prev and Next step the spinner the same way a swipe does, through moveSelection.
        val btPrev = dialog.findViewById<Button>(R.id.btnPrev)
        btPrev.setOnClickListener(ButtonListener(1, this))
        val btNext = dialog.findViewById<Button>(R.id.btnNext)
        btNext.setOnClickListener(ButtonListener(2, this))

        // Must be created before the index query below and before loadIcons, which both use it.
        dbHelper = IconDatabase(activity)

        spinner = dialog.findViewById<View?>(R.id.spSelecter) as Spinner
        val spinnerAdapterArray = resources.getStringArray(R.array.spSelecter)
        val spinnerAdapterList: List<String?> = spinnerAdapterArray.asList()
        // Copied into a mutable list so the package names from icon_idx can be appended after the
        // resource entries; the ArrayAdapter shows this same list.
        val spinnerArray: MutableList<String?> = ArrayList<String?>(spinnerAdapterList)
        val spinnerAdapter: ArrayAdapter<String?> =
            object : ArrayAdapter<String?>(requireContext(), android.R.layout.simple_spinner_item, spinnerArray) {}
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        logCaller()
        val db = dbHelper.database
        // Package names are appended in the order of the icon_idx no column.
        val rs = db.rawQuery("SELECT package FROM icon_idx ORDER BY no;", arrayOf<String?>())
        val packageIdx1 = rs.getColumnIndex("package")
        while (rs.moveToNext()) {
            val onePackage = rs.getString(packageIdx1)
            spinnerArray.add(onePackage)
        }
        rs.close()
        dbHelper.dbHelper.close()
        // Fills the grid with every word before the spinner has a selection; when the spinner
        // reports a selection, onItemSelected reloads it with the matching filter.
        loadIcons("")

        spinner.setAdapter(spinnerAdapter)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val item = (parent as Spinner).getSelectedItem() as String
                info("position=$position,id=$id,item=$item")
                // Position 0 means no filter; any other entry yields its ArrayAdapter id, which
                // equals its position, minus one, so position 3 gives the filter "2", matched
                // against the package column.
                val filter = if (position == zeroPosition) "" else (id - 1).toString()
                loadIcons(filter)
            }
        }
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Shares its key with the call in onDismiss that is given the current spinner position;
        // the returned value becomes the starting selection.
        val filterPos = accessIntPref(sharedPrefs, 2, "icon_prev_filter_", 1)
        debug ("LoadPos=$filterPos")
        spinner.setSelection(filterPos)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on any dismissal, including the one from deliverResult; it records the spinner
        // position, then drops the listener, spinner adapter and selection callback and clears the
        // grid's data list.
        val spinnerPosition = spinner.selectedItemPosition
        val act = requireActivity() as MainActivity
        val sp = PreferenceManager.getDefaultSharedPreferences(act)
        accessIntPref(sp, 1, "icon_prev_filter_", spinnerPosition)
        debug("SavePos=$spinnerPosition")
        resultListener = null
        spinner.adapter = null
        spinner.onItemSelectedListener = null
        dbHelper.dbHelper.close()
        adapter.dataList.clear()
        super.onDismiss(dialog)
        dismiss()
    }

    /**
     * Stores the listener before showing, so a tap or Cancel can report back through
     * deliverResult.
     */
    fun    show (manager : FragmentManager, tag : String, listener: ResultListener) {
        resultListener = listener
        show(manager, tag)
    }

    object PasteListener: View.OnClickListener {
        override fun onClick(view: View?) {
            info ("click btnPaste")
        }
    }

    class FlingListener: RecyclerView.OnFlingListener() {
        override fun onFling(velocityX: Int, velocityY: Int): Boolean {
            info("vx=$velocityX,vy=$velocityY")
            return false
        }
    }

    /**
     * One listener class serves three buttons: kind 0 is Cancel, which reports null, 1 steps back
     * and 2 steps forward.
     */
    class ButtonListener(private val kind: Int, private val owner: IconHistoryDialog) :
    View.OnClickListener {
        override fun onClick(view: View?) {
            when (kind) {
                0 -> {
                    info("click btnCancel")
                    owner.deliverResult(null)
                }
                1 -> owner.moveSelection(-1)
                2 -> owner.moveSelection(1)
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Moves the spinner by diff entries and ignores moves past either end; with four entries at
     * position 3, a diff of 1 gives 4 and nothing changes. A changed selection reaches
     * onItemSelected, which reloads the grid.
     */
    fun moveSelection (diff: Int) {
        val pos = spinner.selectedItemPosition
        val newPos = pos + diff
        val adapter = spinner.adapter
        val count = adapter.count
        if (newPos >= 0 && newPos < count) {
            spinner.setSelection(newPos)
        }
    }

    /**
     * Reports the word, or null on Cancel, to the listener if one is set, and closes the dialog in
     * either case.
     */
    fun deliverResult(result: String?) {
        info("result=$result")
        if (resultListener != null) {
            resultListener?.onResult(result)
        }
        dismiss()
    }
    /**
     * Replaces the grid contents with rows from icon_dic, most used first. An empty filter selects
     * all rows; otherwise only rows whose package equals the filter are selected, with the filter
     * passed as a bound argument. Only _id, word and usenum reach the IconWord kept in the list.
     */
    fun loadIcons (filter: String) {
        logCaller()
        adapter.dataList.clear()
        val db = dbHelper.database
        info("Param1/2=$filter/")
        // With filter "2" the query is SELECT * FROM icon_dic WHERE package=? ORDER BY usenum
        // desc; with an empty filter the WHERE clause is left out and the argument array is empty.
        val sql = StringUtils.concatStrings3(
            "SELECT * FROM icon_dic ",
            if (filter.isNotEmpty()) {
                "WHERE package=?"
            } else {
                ""
            },
            " ORDER BY usenum desc;")
        val selectArgs: Array<String?> = if (filter.isNotEmpty()) arrayOf(filter) else arrayOf()
        val rs = db.rawQuery(sql, selectArgs)
        val dateIdx = rs.getColumnIndex("lastupdate")
        val wordIdx = rs.getColumnIndex("word")
        val pkgIdx = rs.getColumnIndex("package")
        val fieldIdx = rs.getColumnIndex("field")
        val usageIdx = rs.getColumnIndex("usenum")
        val noteIdx = rs.getColumnIndex("note")
        val rowIdIdx = rs.getColumnIndex("_id")
        while (rs.moveToNext()) {
            val lastDate = rs.getLong(dateIdx)
            val word = rs.getString(wordIdx)
            val pkg = rs.getString(pkgIdx)
            val field = rs.getString(fieldIdx)
            val usageNum = rs.getInt(usageIdx)
            val note = rs.getString(noteIdx)
            val rowId = rs.getInt(rowIdIdx)
            val item = IconWord(rowId, word, usageNum)
            adapter.dataList.add(item)
        }
        rs.close()
        dbHelper.dbHelper.close()
        // The adapter holds this same list, so it is told the whole data set changed.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    interface   ResultListener {
        fun onResult(result: String?)
    }
    companion object {
        /**
         * Spinner position that stands for no filter in onItemSelected.
         */
        const val zeroPosition: Int = 0
    }
}
