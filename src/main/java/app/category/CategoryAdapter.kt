package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.history.ui.HistoryFragment
import com.brasavo.lifelog.R

/**
 *
 * Category list display adapter, see category_list_layout.xml
 *
 *
 */
class CategoryAdapter(private val mParent: HistoryFragment, _objects: List<CategoryItem>) : ArrayAdapter<CategoryItem>(mParent.activity!!, 0, _objects) {

    /**
     * Requires the host fragment to be attached; a detached host makes the constructor throw.
     */
    private val inflater: LayoutInflater = mParent.activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)  as LayoutInflater     // Get layout inflater
    private val categoryResources = mParent.mCustomArray    // Category resources from host fragment

    /**
     *
     * List item view cache (view holder pattern)
     *
     */
    class ViewHolder(v: View) {

        lateinit var titleView: TextView    //  Action title view

        lateinit var menuView: TextView    //  Action menu view

    }

    /**
     *
     * Get a View that displays the data at the specified position in the category list
     *
     * @param position    The position of the item within the adapter's data set of the item whose view we want.
     * *
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * *
     * @param parent      The parent that this view will eventually be attached to
     * *
     * @return A View corresponding to the data at the specified position.
     *
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView: View
        val viewHolder:ViewHolder
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) { // Creates new layout with specified layout resource
            rowView = inflater.inflate(R.layout.category_list_layout, null)    //  Inflate category list view
            viewHolder = ViewHolder(rowView) // View holder for the view
            viewHolder.titleView = rowView.findViewById(R.id.tvBody) as TextView
            viewHolder.menuView = rowView.findViewById(R.id.tvMenu) as TextView  // For decoration
            // The holder is kept in the tag so recycled rows skip the findViewById lookups.
            rowView.tag = viewHolder   // Store holder with view
        } else { // Recycle existing view
            rowView = convertView // Use saved view
            viewHolder = convertView.tag as ViewHolder   // View holder : Get view for row item
        }

        // Menu click is passed to the list as an item click with id -1
        viewHolder.menuView.setOnClickListener {
            val listView = parent as ListView
            // The id of -1 lets CategoryDialog tell a menu click from a normal selection.
            listView.performItemClick(rowView, position, -1)
        }


        val entry = getItem(position)!!   // Retrieves the item at the current position

        val info = entry.info
        // Mutates the shared resources' current list, so getCategoryList below matches this
        // entry's action.
        categoryResources.updateCategoryList(info) // Selects the sub-category names of the entry's action

        val actNames = categoryResources.getActionNames()    // Get all action names
        val actList = categoryResources.getCategoryList()    // Get sub-category names of the selected action

        // Prepares the layout
        var actIndex = info.activity
        // Out-of-range actions fall back to index 0, the "all" entry; this must match the clamp in
        // updateCategoryList.
        if (actIndex == -1 || actIndex > 8) actIndex = 0
        val catIndex = info.activityType1
        val actVal = info.activityValue  // Action value
        // Color index follows the clamped action, so listColor needs at least nine entries.
        val colorVal = categoryResources.colors.getColor(actIndex, 0)
        // Sets title view value

        val title = StringBuilder("  ") //Replace icon char place
                .append(actNames[actIndex])
                .append(
                if (catIndex < 0 || catIndex >= actList.size)
                 StringBuilder("").append(if (actVal > 0) "($actVal)" else "").toString()   // Action value when no sub-category is set
                else
                 StringBuilder("/").append(actList[catIndex]).toString()).toString()
        viewHolder.titleView.text = title
        viewHolder.titleView.setTypeface(categoryResources.typeface)
        viewHolder.titleView.setTextColor(colorVal)
        // Sets an Animation for this view.
        val motion = AnimationUtils.loadAnimation(context, R.anim.item_motion)
        // Runs on every bind, including recycled rows while scrolling.
        rowView.startAnimation(motion)

        return rowView
    }

}
