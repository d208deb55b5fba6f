/*
 * Sorts timers by rank, highest first: ranks 3 and 7 give 4, so 7 comes first.
 */
package app.timer;

import java.util.Comparator;

public final class TimerDescComparator<T> implements Comparator<TimerItem> {
    public static final TimerDescComparator instance = new TimerDescComparator();

    @Override
    public int compare(TimerItem first, TimerItem second) {
        return second.rank - first.rank;
    }
}
