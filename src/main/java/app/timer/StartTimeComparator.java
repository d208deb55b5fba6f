/*
 * Long.compare avoids the overflow that subtracting two long start times could cause; the shared
 * instance is the one SortedTimerAdapter uses.
 */
package app.timer;

import java.util.Comparator;

/**
 * Orders timers by start time, earliest first.
 */
public final class StartTimeComparator<T> implements Comparator<TimerItem> {
    public static final StartTimeComparator instance = new StartTimeComparator();

    @Override
    public int compare(TimerItem first, TimerItem second) {
        return Long.compare(first.startTime, second.startTime);
    }
}
