/*
 * Value holder for a list of HistoryEntry objects, with equals, hashCode and toString all derived
 * from that list. Two instances are equal when their lists have equal entries in the same order,
 * as HistoryEntry's own equals judges them.
 */
package app.history.ui;

import java.util.ArrayList;

import app.history2.HistoryEntry;
import app.util.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class HistoryExchangeObj {

    public ArrayList<HistoryEntry> objs;

    public HistoryExchangeObj(ArrayList<HistoryEntry> objs) {
        Intrinsics.checkNotNullParameter(objs, "objs");
        this.objs = objs;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof HistoryExchangeObj) {
                HistoryExchangeObj historyExchangeObj = (HistoryExchangeObj) o;
                if (Intrinsics.areEqual(this.objs, historyExchangeObj.objs)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ArrayList<HistoryEntry> arrayList = this.objs;
        // A null list can only come from assigning the public field directly, and it hashes to 0.
        return arrayList != null ? arrayList.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Renders as HistoryExchangeObj(objs=...), with each entry's own text inside the list.
        return StringUtils.newBuilder("HistoryExchangeObj(objs=").append(this.objs).append(")").toString();
    }
}
