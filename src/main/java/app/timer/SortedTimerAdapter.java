/*
 * A timer list adapter whose rows are shown as startable entries, ordered by start time.
 * sortTimers reloads the timers from the shared preferences before it sorts them. getView takes
 * the row built by the parent adapter and restyles it: the delete button is hidden and the start
 * label is shown. The overrides of reset and release do nothing.
 */
package app.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasavo.lifelog.R;

import java.util.Collections;
import java.util.List;

import app.logging.AppLogger;

public final class SortedTimerAdapter extends TimerAdapter {
    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    @Override
    public void sortTimers() {
        AppLogger logger = AppLogger.INSTANCE;
        // The list is refilled from preferences first, so the sort always works on the stored
        // state.
        TimerItem.loadAll(prefs, this.timers);
        int count = this.getCount();
        logger.logCaller();
        if (count != 0) {
            List list = this.timers;
            StartTimeComparator comparator = StartTimeComparator.instance;
            // Lists of zero or one item are already in order.
            if (list.size() > 1) {
                Collections.sort(list, comparator);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row from the parent is reused, so every visibility change must be set explicitly on
        // each call or recycled views keep old state.
        View view = super.getView(position, convertView, parent);
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.timer_delete);
        deleteButton.setVisibility(View.GONE);
        TextView stopView = (TextView) view.findViewById(R.id.timer_stop);
        stopView.setVisibility(View.VISIBLE);
        stopView.setText(R.string.timer_start);
        view.setBackgroundColor(mParent.getContext().getColor(R.color.L_Orange));
        return view;
    }

    public SortedTimerAdapter(Context context, SharedPreferences sharedPreferences, TimerAdapterListener timerAdapterListener) {
        super(context, sharedPreferences, timerAdapterListener);
    }
}
