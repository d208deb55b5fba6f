package app.history.ui

import android.view.View
import app.category.CategoryDialog
import app.category.CategoryItem

/**
 * Action button of the search dialog: the category dialog picks the action and its type, which
 * the search item keeps for DateRangeSaveClickListener (hist_act, hist_act_typ1).
 */
class StyleChooserClickListener(private val parts: DateEditDialog.Parts) : View.OnClickListener {

    override fun onClick(view: View) {
        CategoryDialog(parts.dialog.parent, object : CategoryDialog.CategorySelectListener {
            override fun onCategorySelected(position: Int, entry: CategoryItem) {
                // Written into the search item, where saving reads the codes.
                parts.item.item.activity = entry.info.activity
                parts.item.item.activityType1 = entry.info.activityType1
                // The button shows only the icon and title. The codes stay on the item.
                parts.binding.btnAction.text = "${entry.icon} ${entry.title}"
            }
        }).show(parts.dialog.parentFragmentManager, "Category")
    }
}
