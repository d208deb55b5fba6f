/*
 * Shows the lines of a note as a list in which tapping a row toggles that line's mark. loadNotes
 * turns the note into one MarkLine per line, using the marks array read from resources. getView
 * binds each line and reports each toggle to the MarkChangeListener. getAllText joins the possibly
 * re-marked lines back into one text, and setAllMarks and isAllUnmarked act on every line at once.
 */
package app.core.marks

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp
import java.util.regex.Pattern

/**
 * Lists the lines of a note; tapping a line toggles its mark.
 */
class MarkAdapter(
    context: Context,
    objects: MutableList<MarkLine>,
    val changeListener: MarkChangeListener
) : ArrayAdapter<MarkLine>(context, 0, objects) {
    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val resources: Resources = context.resources
    /**
     * The cast requires the context's application to be an AnalyticsApp, or construction throws.
     */
    var typeface: Typeface = (context.applicationContext as AnalyticsApp).typeface

    /**
     * Handed to every MarkLine; a tap switches a line between the first two entries.
     */
    val marks: Array<String> = resources.getStringArray(R.array.markSec)

    fun getAllText(): CharSequence {
        val sb = StringBuffer()
        if (count != 0) {
            for (i in 0 until count) {
                val markLine = getItem(i) ?: continue
                sb.append(markLine.text)
                sb.append("\n")
            }
        }
        // Each line is followed by a newline and trim drops the last one, so lines "a" and "b"
        // give "a\nb"; trim also strips leading blanks of the first line and trailing blanks of
        // the last.
        return sb.trim()
    }

    fun isAllUnmarked(): Boolean {
        // True only when every line has markIndex 1; an empty list gives true because the fold
        // starts from true.
        return (0..<count).fold(true) { all, i -> getItem(i)!!.markIndex == 1 && all }
    }

    fun setAllMarks(index: Int) {
        (0..<count).forEach { getItem(it)?.applyMark(index) }
    }

    fun loadNotes(note: String) {
        // Pattern.split drops trailing empty strings, so "a\nb\n\n" yields two lines, while an
        // empty note yields one empty line whose markIndex stays -1.
        for (line in Pattern.compile("\n").split(note)) add(MarkLine(line, marks))
    }

    inner class ViewHolder {
        var body: TextView? = null
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val holder: ViewHolder
        val view: View?
        if (convertView == null) {
            view = inflater.inflate(R.layout.history_renterio_layout, null)
            holder = ViewHolder()
            holder.body = view!!.findViewById(R.id.tvBody)
            view.tag = holder
            view.findViewById<TextView>(R.id.tvSub).visibility = View.GONE
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val LightIndigo = resources.getColor(R.color.L_Indigo)

        val mark = getItem(position)

        holder.body!!.text = mark!!.text
        holder.body!!.typeface = typeface
        holder.body!!.setTextColor(LightIndigo)
        holder.body!!.setOnClickListener { v: View ->
            val textView = v as TextView
            // The position is read from the tag set at bind time, and the toggled text is written
            // straight into the view without rebinding the list.
            val index = textView.tag as Int
            val mMark = getItem(index)
            mMark!!.applyMark(9)
            textView.text = mMark.text
            changeListener.onMarkChanged(mMark, position)
        }
        holder.body!!.tag = Integer.valueOf(position)
        return view
    }

    interface MarkChangeListener {
        fun onMarkChanged(mark: MarkLine?, position: Int)
    }
}
