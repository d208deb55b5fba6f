/*
 * Applies a category chosen in the category dialog to the entry being edited. It copies the
 * category's activity and first activity type into the editor's entry, then refreshes the editor's
 * views with code 2.
 */
package app.renterio;

import app.category.CategoryDialog;
import app.category.CategoryItem;
import app.history2.HistoryEntry;

import kotlin.jvm.internal.Intrinsics;

public final class ItemSelectHandler implements CategoryDialog.CategorySelectListener {

    public ItemSelectHandler(RenteRioEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCategorySelected(int _iPosition, CategoryItem _obj) {
        Intrinsics.checkNotNullParameter(_obj, "_obj");
        DicItem data = this.owner.data;
        HistoryEntry dataItem = data.item;
        HistoryEntry item = _obj.info;
        // Only these two fields are copied; the rest of the edited entry is left as it was.
        dataItem.activity = item.activity;
        dataItem.activityType1 = item.activityType1;
        Intrinsics.checkNotNullParameter(dataItem, "<set-?>");
        data.item = dataItem;
        this.owner.updateViews(2);
    }

    public final RenteRioEditor owner;
}
