package app.history.ui;

import com.brasavo.lifelog.history.HistoryMapGrpFragment;

import java.util.Comparator;

/**
 * Sorts point entries by time, earliest first.
 */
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
        int i1 = pointEntry1.getTime();
        int i2 = pointEntry2.getTime();
        // The last branch runs only when both times are equal, so it always gives 0.
        return i1 > i2 ? 1: (i1 < i2 ? -1: i2 - i1);
    }
}
