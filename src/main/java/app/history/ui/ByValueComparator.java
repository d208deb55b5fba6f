/*
 * Sorts PointEntry objects from HistoryMapGrpFragment.PointList in ascending order of getTime,
 * usually through the shared INSTANCE. Elements of any other type fail with a ClassCastException.
 */
package app.history.ui;

import com.brasavo.lifelog.history.HistoryMapGrpFragment;

import java.util.Comparator;

public final class ByValueComparator<T> implements Comparator {

    public static final ByValueComparator INSTANCE;

    static{
        INSTANCE = new ByValueComparator();
    }


    public ByValueComparator() {
    }

    @Override
    public int compare(Object o, Object t1) {
        HistoryMapGrpFragment.PointList.PointEntry pointEntry1 = (HistoryMapGrpFragment.PointList.PointEntry) o;
        HistoryMapGrpFragment.PointList.PointEntry pointEntry2 = (HistoryMapGrpFragment.PointList.PointEntry) t1;
        int time1 = pointEntry1.getTime();
        int time2 = pointEntry2.getTime();
        // When the times are equal, the last branch returns time2 - time1, which is 0. For
        // example, 5 against 9 gives -1 and 9 against 5 gives 1.
        return time1 > time2 ? 1: (time1 < time2 ? -1: time2 - time1);
    }
}
