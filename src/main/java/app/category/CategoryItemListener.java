/*
 * Handles a category chosen in the category dialog. The chosen item becomes the outer screen's
 * draft entry, and the resource lists and the visible list are reloaded in that order. The
 * selection mode is only logged.
 */
package app.category;

import app.logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryItemListener implements CategoryDialog.CategorySelectListener {
    public final CategoryDialog.CategoryList owner;

    public CategoryItemListener(CategoryDialog.CategoryList categoryList) {
        this.owner = categoryList;
    }

    @Override // app.category.CategoryDialog.CategorySelectListener
    public void onCategorySelected(int mode, CategoryItem categoryItem) {
        Intrinsics.checkNotNullParameter(categoryItem, "_obj");
        AppLogger appLogger = AppLogger.INSTANCE;
        appLogger.info("_iMode=" + mode);
        this.owner.getOuter().setDraftEntry(categoryItem);
        this.owner.getOuter().resources.loadLists();
        this.owner.getOuter().reloadList();
    }
}
