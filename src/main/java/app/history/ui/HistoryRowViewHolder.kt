package app.history.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.history2.HistoryEntry
import app.logging.AppUtilsKt
import com.brasavo.lifelog.R
import java.text.NumberFormat

/**
 * Summary row closing a day (mode 1) or a month (mode 2): the date, the count and the summed
 * value of each action group, the period's label. Tapping the edit view edits, the rest exports.
 */
internal class HistoryRowViewHolder(v: View) : EntryViewHolder(v) {
    val dateView: TextView = v.findViewById(R.id.tvHHMM)
    val countView: TextView = v.findViewById(R.id.tvValue)
    val labelView: TextView = v.findViewById(R.id.tvNote)
    val editView: TextView = v.findViewById(R.id.tvEdit)

    init {
        // The edit view reports its own id, which lets the listener tell editing from exporting.
        editView.setOnClickListener(rowClick)
    }

    override fun bind(item: HistoryEntry, nfNum: NumberFormat, mode: Int) {
        val format = if (mode == 2) AppUtilsKt.yearMonthFormat else AppUtilsKt.monthDayFormat
        dateView.text = format.format(item.timeStart)
        // activityValue -1 marks today's period
        val color = if (item.activityValue == -1) R.color.history_today else R.color.history_day
        dateView.setTextColor(ContextCompat.getColor(itemView.context, color))

        // groups: 0 entries, 1 action 2 (value summed), 2 timers (value summed), 3 system notes
        val counts = StringBuilder()
        // For counts 3,1,2,0 with sums 0,45,600,0 the text reads "3 / 1(45) / 2(600) / 0".
        for (i in 0..3) {
            if (i > 0) counts.append(" / ")
            counts.append(nfNum.format(item.eventCounts[i]))
            // A zero sum is left out rather than shown as "(0)".
            if (item.graphLine[i] != 0) counts.append("(").append(nfNum.format(item.graphLine[i])).append(")")
        }
        // A ranges[0] of -1 shows no "#" number.
        if (item.ranges[0] != -1) counts.append("  #").append(item.ranges[0])
        countView.text = counts
        labelView.text = item.label
        // The label line collapses when there is no label.
        labelView.visibility = if (item.label.isEmpty()) View.GONE else View.VISIBLE
        editView.typeface = customArray.typeface
    }
}
