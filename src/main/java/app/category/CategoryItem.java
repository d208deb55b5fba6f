/*
 * Holds one category row as queryItems builds it: its row id, title, icon name, use count and
 * color. Action, type1, type2 and note are kept in the attached HistoryEntry. updateEntry reads
 * these public mutable fields back.
 */
package app.category;

import app.history2.HistoryEntry;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryItem {
    public int color;
    public int id;
    public String icon;
    public HistoryEntry info;
    public int num;
    public String title;

    public CategoryItem(int id, String mTitle, String mIcon, HistoryEntry mObj, int num, int color) {
        Intrinsics.checkNotNullParameter(mTitle, "mTitle");
        Intrinsics.checkNotNullParameter(mIcon, "mIcon");
        Intrinsics.checkNotNullParameter(mObj, "mObj");
        this.id = id;
        this.title = mTitle;
        this.icon = mIcon;
        this.info = mObj;
        this.num = num;
        this.color = color;
    }
}
