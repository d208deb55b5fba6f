/*
 * Feeds a RecyclerView with IconWord entries, showing each word with its use count in parentheses
 * and passing taps to one ItemClickListener. The constructor's list is kept by reference, so
 * callers fill or clear that same list and then notify the adapter. The click listener lives in
 * the companion object, so a listener set through any instance serves the view holders of every
 * instance.
 */
package app.icon

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.StringUtils
import com.brasavo.lifelog.R
import com.brasavo.lifelog.app.AnalyticsApp

class HistoryAdapter(context: Context, dataList: ArrayList<IconWord>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val dataList: ArrayList<IconWord>

    /**
     * Holds the two text views of one cell and the application's typeface, which is looked up once
     * per holder rather than on every bind.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val  title: TextView
        val  subtitle: TextView
        val typeface: Typeface?

        init {
            title = itemView.findViewById<View?>(R.id.tvBody) as TextView
            subtitle = itemView.findViewById<View?>(R.id.tvSub) as TextView
            // A tap reports the holder's current adapter position to the shared listener; that
            // listener must be set before any cell is tapped, or the !! throws.
            itemView.setOnClickListener { v ->
                clickListener!!.onItemClick(bindingAdapterPosition, v)
            }
            val app: AnalyticsApp? = itemView.getContext().getApplicationContext() as AnalyticsApp
            typeface = app?.typeface
        }
    }

    fun setOnItemClickListener(clickListener: ItemClickListener) {
        // Replaces the listener for all HistoryAdapter instances, since the field is shared
        // through the companion object.
        HistoryAdapter.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.history_iconmush_layout, parent, false)
        return ViewHolder(v)
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        // Get the data model based on position
        val item: IconWord = dataList[position]
        // Set item views based on your views and data model
        val body: String = item.word
        val usage: Int = item.useCount
        // For a useCount of 12 the subtitle reads "(12)".
        val sub: String = StringUtils.newBuilder("(")
            .append(usage.toString())
            .append(")")
            .toString()
        viewHolder.title.text  =  body
        viewHolder.title.typeface = viewHolder.typeface
        viewHolder.subtitle.text = sub
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // Callback for a tapped item
    interface ItemClickListener {
        fun onItemClick(position: Int, v: View)
    }

    companion object {
        private var clickListener: ItemClickListener? = null // Click listener
    }

    init {
        this.dataList = dataList
    }
}
