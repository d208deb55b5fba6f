/*
 * Mutable holder for one dictionary row: its lastupdate stamp, title, linked history entry, use
 * count, pin number and type. The constructor rejects a null title or entry.
 */
package app.renterio;

import app.history2.HistoryEntry;

import kotlin.jvm.internal.Intrinsics;

public final class DicItem {
    public long time;
    public String title;
    public HistoryEntry item;
    public int usenum;
    public int pinNo;
    public int type;
    public DicItem(long _time, String mTitle, HistoryEntry mObj, int _usenum, int _pin, int _Act)
    {
        super();
        Intrinsics.checkNotNullParameter(mTitle, "mTitle");
        Intrinsics.checkNotNullParameter(mObj, "mObj");
        this.time = _time;
        this.title = mTitle;
        this.item = mObj;
        this.usenum = _usenum;
        this.pinNo = _pin;
        this.type = _Act;
    }
}
