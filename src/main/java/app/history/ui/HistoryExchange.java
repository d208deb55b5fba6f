/*
 * Value holder for a list of Integer ids. equals, hashCode and toString are all derived from that
 * list, so two instances holding equal lists in the same order compare equal.
 */
package app.history.ui;

import java.util.ArrayList;

import app.util.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class HistoryExchange {

    public ArrayList<Integer> ids;

    public HistoryExchange(ArrayList<Integer> ids) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        this.ids = ids;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof HistoryExchange) {
                HistoryExchange historyExchange = (HistoryExchange) o;
                if (Intrinsics.areEqual(this.ids, historyExchange.ids)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ArrayList<Integer> arrayList = this.ids;
        // A null list can only come from assigning the public field directly, and it hashes to 0.
        return arrayList != null ? arrayList.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Renders as HistoryExchange(ids=...), with the list's own text in place of the dots.
        return StringUtils.newBuilder("HistoryExchange(ids=").append(this.ids).append(")").toString();
    }
}
