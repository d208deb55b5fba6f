/*
 * Binds one history entry to a list row, choosing between two layouts by mode: mode 1 draws a
 * single-day entry with category label, value or timer text and an optional picture, and any other
 * mode draws a multi-day entry with date and note. Text colors come from customArray, indexed by
 * the activity. attach applies the shared typeface to the text views. Clicks on the time, menu and
 * value views go through the nested listener to clickListener, along with the holder's adapter
 * position and a view id.
 */
package app.history.ui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.logging.AppUtilsKt
import app.history2.HistoryEntry
import com.brasavo.lifelog.R
import java.text.NumberFormat
import java.util.regex.Pattern

/**
 * Holder object for a log item
 */
internal class LogEntryHolder
/** Find the child views and set the click listeners */
(v: View) : EntryViewHolder(v) {
    /** Start and end time */
    val timeView: TextView = v.findViewById(R.id.tvHHMM)
    /** Activity text */
    val actionView: TextView = v.findViewById(R.id.tvAct)
    /** Note or image (if day note) */
    val noteView: TextView = v.findViewById(R.id.tvNote)
    /** Activity value or timer length */
    val valueView: TextView = v.findViewById(R.id.tvValue)
    val menuView: TextView = v.findViewById(R.id.tvMenu)
    // Shown only in single-day mode, and only when the note resolves to a bitmap.
    val pictureView: ImageView = v.findViewById(R.id.ivPict)

    init {
        // The first argument selects the branch in LogEntryClickListener.onClick.
        timeView.setOnClickListener(LogEntryClickListener(0, this))
        menuView.setOnClickListener(  LogEntryClickListener(1, this))
        valueView.setOnClickListener( LogEntryClickListener(2, this))
    }

    override fun bind(item: HistoryEntry, nfNum: NumberFormat, mode: Int) {
        if (mode == 1) {
            // draw log-of-single-day entry
            val act = item.activity
            // Activity -1 or above 8 falls back to index 1, so colors and labels stay in range for
            // those values.
            val actIndex = if (act == -1 || act > 8) 1 else act
            var color = customArray.colors.getColor(actIndex, 0)
            val labels = customArray.getActionNames()
            var actStr = labels[actIndex]
            var value = ""
            customArray.updateCategoryList(item)
            val types = customArray.getCategoryList()
            var actType = -1
            if (types.isNotEmpty()) {
                actType = item.activityType1
                // Any type outside 1..types.size becomes 0, which keeps the plain action label.
                if (actType < 1 || actType > types.size) actType = 0
                when (actIndex) {
                    2 -> {
                        value = if (item.activityValue > 0) {
                            "(" + item.activityValue + ")"
                        } else {
                            ""
                        }
                    }
                    4 -> if (actType == 1) color = Color.DKGRAY
                    3, 6 ->
                        // show elapsed time of timer
                        if (item.timeLength > 0) {
                            // timeLength is in milliseconds and minutes are not wrapped into
                            // hours. For example, 125000 gives "(02:05)" and 3700000 gives
                            // "(61:40)".
                            val secs = item.timeLength / 1000
                            val min = secs / 60
                            value = String.format("(%02d:%02d)", min, secs % 60)
                        }
                }
            }
            // The category name replaces the action label only for indices 1 through types.size -
            // 1.
            if (actType in 1 until types.size) actStr = types[actType]

            actionView.text = actStr.trimEnd()
            actionView.setTextColor(color)
            val ts = item.timeStart
            var tstr = if (ts != -1L) {
                var tt = AppUtilsKt.timeFormat.format(ts)
                if (item.timeEnd != -1L) {
                    tt = tt + "- \n" + AppUtilsKt.timeFormat.format(item.timeEnd)
                }
                tt
            } else {
                ""
            }
            if (item.place.isNotEmpty()) tstr = "\uF041" + "\n" + tstr else tstr = "  " + "\n" + tstr
            timeView.text = tstr
            timeView.setTextColor(color)

            valueView.text = value
            valueView.setTextColor(color)

            val note = item.note.split("\n")
            // A note with more than three lines shows only its first line plus "...". For example,
            // "a\nb\nc\nd" shows "a...".
            noteView.text = if (note.size > 3) note[0] + "..." else item.note
            noteView.setTextColor(color)
            // picture
            val bm = mParent.mDoCmd.getSourceBitmap(item.note)
            // Both branches set the visibility of both views, because a reused holder may still
            // show the previous entry's picture or note.
            if (bm != null) {
                noteView.text = ""
                pictureView.setImageBitmap(bm)
                pictureView.visibility = View.VISIBLE
                noteView.visibility = View.GONE
            } else {
                pictureView.visibility = View.GONE
                noteView.visibility = View.VISIBLE
            }
        } else {
            // draw multiple day entry
            // The same fallback to index 1 as in single-day mode keeps labels and colors in range.
            val actid = if (item.activity == -1 || item.activity > 8) 1 else item.activity
            val actNote = item.note
            var color = customArray.colors.getColor(actid, 0)
            // activityType1 == 1 hides the note and draws the row in dark gray.
            val noTime = item.activityType1 == 1
            // A known start is prefixed with a blank, so the time click handler ignores it.
            // "??/??" does not start with a blank, so an entry without a start time still reports
            // a click.
            val timeText = if (item.timeStart != -1L) {
                " " + AppUtilsKt.monthDayTimeFormat.format(item.timeStart)
            } else {
                "??/??\n   ??:??"
            }
            timeView.text = timeText

            actionView.text = customArray.getActionNames()[actid]

            var note = ""
            if (noTime) {
                note = ""
                color = Color.DKGRAY
            } else {
                // Each line gets a trailing "\n" added back. For example, "a\nb" becomes "a\nb\n".
                // Pattern.split drops trailing empty pieces, so "a\n" becomes "a\n" and an empty
                // note becomes "\n".
                for (s in Pattern.compile("\n").split(actNote)) {
                    note += s + "\n"
                }
            }
            noteView.text = note

            timeView.setTextColor(color)
            actionView.setTextColor(color)
            noteView.setTextColor(color)
            valueView.text = ""
        }
    }

    /**
     * Attach to the parent and set the typeface of the text views
     */
    override fun attach(_parent: HistoryFragment) {
        super.attach(_parent)
        val typeface = customArray.typeface
        actionView.typeface = typeface
        timeView.typeface = typeface
        noteView.typeface = typeface
        menuView.typeface = typeface
    }

    /**
     * Click events
     * position is view on which the click is registered: 0=timeview, 1=menuview, 2=valueview
     */
    private class LogEntryClickListener internal constructor(private val position: Int, private val holder: LogEntryHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // Positions 1 and 2 both report R.id.tvMenu, so the receiver cannot distinguish a menu
            // click from a value click.
            when (position) {
                0 -> { // time view - ignore empty text or text starting with a blank
                    val tvTime = v as TextView
                    val hhmmStr = tvTime.text.toString()
                    // Only fires when clickListener is set.
                    if (hhmmStr.isNotEmpty() && hhmmStr[0] != ' ' && clickListener != null) {
                        clickListener!!.onItemClick(holder.adapterPosition, v, R.id.tvHHMM)
                    }
                }
                1, 2 // menu view and value view
                -> if (clickListener != null) {
                    clickListener!!.onItemClick(holder.adapterPosition, v, R.id.tvMenu)
                }
            }
        }
    }

}
