package app.category;

import app.history2.HistoryEntry;

public final class CategoryItem {
    public int color;
    public int id;
    public String icon;
    public HistoryEntry info;
    public int num;
    public String title;

    public CategoryItem(int id, String mTitle, String mIcon, HistoryEntry mObj, int num, int color) {
        m.r.b.e.e(mTitle, "mTitle");
        m.r.b.e.e(mIcon, "mIcon");
        m.r.b.e.e(mObj, "mObj");
        this.id = id;
        this.title = mTitle;
        this.icon = mIcon;
        this.info = mObj;
        this.num = num;
        this.color = color;
    }
}
