/*
 * Renders each DicItem of a history list as a two-line row: the first line shows the title, the
 * use count and an optional pin marker, and the second shows the action and category, tinted with
 * the category color. Rows are recycled through a ViewHolder kept in the view tag. Each row's menu
 * text forwards clicks to the enclosing ListView as an item click, so the list's own item-click
 * handler decides what happens. The shared CategoryResources is refreshed with updateCategoryList
 * for every row before its names and colors are read.
 */
package app.renterio

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.category.CategoryResources
import app.history.ui.HistoryFragment
import com.brasavo.lifelog.R

class RenteRioAdapter(context: HistoryFragment, objects: List<DicItem>) : ArrayAdapter<DicItem>(context.getActivity()!!, 0, objects) {

    private val inflater: LayoutInflater
    private val arrays: CategoryResources = context.mCustomArray
    private val parent: HistoryFragment = context

    init {
        inflater = context.getActivity()?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var view: View?
        val holder: ViewHolder?
        var dayAndTime: String

        // A null v means there is no view to recycle, so a new row is inflated and its holder is
        // stored as the tag. Otherwise the holder is read back from the tag, which relies on every
        // recycled row having been built here.
        if (v == null) {
            view = inflater.inflate(R.layout.history_renterio_layout, null)
            holder = ViewHolder(view)
            view.setTag(holder)
        } else {
            view = v
            holder = view.tag as ViewHolder
        }

        // A new listener is set on every bind because a recycled row may now show a different
        // position. Here parent is the ViewGroup passed to getView, which shadows the
        // HistoryFragment field.
        holder.menu.setOnClickListener(RowClickListener(parent, view, position))

        val data = getItem(position)
        val item = data!!.item

        // The actuall mapping stuff
        arrays.updateCategoryList(item)
        val actionNames = arrays.getActionNames()
        val categoryList = arrays.getCategoryList()
        // An activity of -1 or above 8 falls back to index 0, so actionNames and the colors are
        // only read at 0..8. For example, activity 12 shows action 0 with its color.
        val category = if (item.activity == -1 || item.activity > 8) 0 else item.activity

        val activityType1 = item.activityType1
        val activityValue = item.activityValue

        // bit 1 of the type marks geo
        val withGeo = data.type and 1 != 0

        // The category index picks the row color from arrays.colors, with 0 passed as the second
        // argument.
        val color = arrays.colors.getColor(category, 0)

        // For title Lunch and usenum 3, the first line reads [Lunch](3), and a marker is appended
        // when pinNo is non-zero.
        dayAndTime = "[" + data.title + "](" + data.usenum + ')'
        dayAndTime += (if (data.pinNo != 0) "\uD83D\uDCCD" else "")
        holder.body.text = dayAndTime

        // A "/category" suffix is added only when activityType1 indexes categoryList. Otherwise
        // "(value)" is added only for a positive activityValue: activityType1 -1 with value 5
        // appends (5), and value 0 appends nothing.
        dayAndTime = "  " + actionNames[category] +
                if (activityType1 in 0..<categoryList.size)
                    "/" + categoryList[activityType1]
                else
                    if (activityValue > 0) "($activityValue)" else ""
        // The geo flag adds a further marker after the action text.
        if (withGeo) {
            dayAndTime += "(with\uD83C\uDF0D)"
        }

        holder.sub.setText(dayAndTime)
        holder.sub.setTextColor(color)

        // The animation is loaded and started on every bind, recycled rows included, so a row
        // replays item_motion each time it is shown.
        val animation = AnimationUtils.loadAnimation(getContext(), R.anim.item_motion)
        view.startAnimation(animation)
        return view
    }


    /**
     * Caches the three TextViews so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class ViewHolder(v: View) {
        val body: TextView
        val sub: TextView
        val menu: TextView

        init {
            body = v.findViewById<TextView>(R.id.tvBody)
            sub = v.findViewById<TextView>(R.id.tvSub)
            menu = v.findViewById<TextView>(R.id.tvMenu)
        }
    }

    /**
     * group is cast to ListView, so it must be one. The click reaches the list's item-click
     * handling with the stored row and position and an id of -1.
     */
    private class RowClickListener(private val group: ViewGroup, private val row: View, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            (group as ListView).performItemClick(row, position, -1)
        }
    }
}
