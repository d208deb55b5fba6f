package app.timer;

import java.util.Comparator;

/**
 * Never returns 0, so equal start times get an order that depends on argument order.
 */
public final class StartTimeComparator<T> implements Comparator<TimerItem> {
    public static final StartTimeComparator instance = new StartTimeComparator();

    @Override
    public int compare(TimerItem first, TimerItem second) {
        return first.startTime < second.startTime ? -1 : 1;
    }
}
