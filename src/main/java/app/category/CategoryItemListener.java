package app.category;

import app.logging.AppLogger;

public final class CategoryItemListener implements CategoryDialog.CategorySelectListener {
    public final CategoryDialog.CategoryList owner;

    public CategoryItemListener(CategoryDialog.CategoryList categoryList) {
        this.owner = categoryList;
    }

    @Override // app.category.CategoryDialog.CategorySelectListener
    public void onCategorySelected(int mode, CategoryItem categoryItem) {
        m.r.b.e.e(categoryItem, "_obj");
        AppLogger appLogger = AppLogger.INSTANCE;
        appLogger.info("_iMode=" + mode);
        this.owner.this$0.draftEntry = categoryItem;
        this.owner.this$0.resources.loadLists();
        this.owner.this$0.reloadList();
    }
}
