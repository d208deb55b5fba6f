/*
 * List adapter over the timers list of the timer tab; the owner fills or clears the list, sorts it
 * with TimerDescComparator and calls release to redraw. getView binds each row to a TimerItem,
 * links the item back to its row view, and routes the row's controls to the listener as a
 * TimerFragment.ClickAction carrying a type code: 1 time text, 2 circle, 3 delete, 4 stop.
 */
package app.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brasavo.lifelog.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the timer tab: the time text pauses and resumes, timer_stop starts the next play or
 * rest, the circle restarts the play (a long press deletes), timer_delete deletes.
 */
public class TimerAdapter extends BaseAdapter {
    public final Context context;
    public final SharedPreferences prefs;
    public final TimerAdapterListener listener;
    public final List<TimerItem> timers = new ArrayList<>();
    /**
     * The last parent getView was called with.
     */
    public ViewGroup mParent;

    public TimerAdapter(Context context, SharedPreferences prefs, TimerAdapterListener listener) {
        this.context = context;
        this.prefs = prefs;
        this.listener = listener;
    }

    public void reset() {
        timers.clear();
    }

    /**
     * Only redraws the list; the timers themselves are kept.
     */
    public void release() {
        notifyDataSetChanged();
    }

    public void sortTimers() {
        Collections.sort(timers, TimerDescComparator.instance);
    }

    @Override
    public int getCount() {
        return timers.size();
    }

    @Override
    public Object getItem(int position) {
        return timers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return timers.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mParent = parent;
        TimerListItem row = (TimerListItem) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.timer_list_item, parent, false));
        TimerItem timer = timers.get(position);
        // A recycled row may still be linked from the item it showed before; that link is cleared
        // so each row view belongs to one item at a time.
        for (TimerItem t : timers) {
            if (t.view == row) {
                t.view = null;
            }
        }
        timer.view = row;
        row.set(timer);
        row.findViewById(R.id.timer_delete).setOnClickListener(v -> action(3, timer));
        row.findViewById(R.id.timer_stop).setOnClickListener(v -> action(4, timer));
        row.circleTimer.setOnClickListener(v -> action(2, timer));
        // A long press on the circle sends the same delete code, 3, as timer_delete.
        row.circleTimer.setOnLongClickListener(v -> action(3, timer));
        row.countingTimer.registerVirtualButtonAction(() -> action(1, timer));
        return row;
    }

    private boolean action(int type, TimerItem timer) {
        // Returns true for each action, so a long press counts as consumed.
        listener.onClick(new TimerFragment.ClickAction(type, timer));
        return true;
    }
}
