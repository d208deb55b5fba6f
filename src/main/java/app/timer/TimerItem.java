package app.timer;

import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One timer of a play/rest cycle. Lengths and times are in ms; state 1 running, 2 paused, 3 time up.
 * Saved timers are listed under "timer_ids" ("id1/id2/"), each one under "timer_item_" + id.
 */
public final class TimerItem {
    private static int sequence = 0;

    public int id;
    public int groupId;
    public int position;
    public int state;
    public int status;
    public int previousState;
    public long startTime;
    public long length;
    public long remaining;
    public int rank;
    public View view;

    public TimerItem(long length) {
        // seconds since the epoch plus a counter, so that id / 1000 differs for each new timer
        id = (int) ((System.currentTimeMillis() / 1000 + sequence++) % 1000000) * 1000;
        this.length = length;
        remaining = length;
        startTime = System.currentTimeMillis();
    }

    /** Returns the time left as "mm:ss", recomputing it while running or when forced. */
    public String elapsedText(boolean force) {
        if (state == 1 || force) {
            remaining = length - (System.currentTimeMillis() - startTime);
        }
        long sec = remaining <= 0 ? 0 : (remaining + 999) / 1000;
        return String.format("%1$02d:%2$02d", sec / 60, sec % 60);
    }

    public void save(SharedPreferences prefs) {
        String ids = prefs.getString("timer_ids", "");
        if (!("/" + ids).contains("/" + id + "/")) {
            ids = ids + id + "/";
        }
        prefs.edit().putString("timer_ids", ids)
                .putString("timer_item_" + id, groupId + "/" + position + "/" + state + "/" + status + "/"
                        + previousState + "/" + startTime + "/" + length + "/" + remaining + "/" + rank)
                .apply();
    }

    public static void remove(SharedPreferences prefs, int id) {
        String ids = ("/" + prefs.getString("timer_ids", "")).replace("/" + id + "/", "/");
        prefs.edit().putString("timer_ids", ids.substring(1)).remove("timer_item_" + id).apply();
    }

    /** Every saved timer, the companions of each cycle included. */
    public static List<TimerItem> readAll(SharedPreferences prefs) {
        List<TimerItem> result = new ArrayList<>();
        for (String key : prefs.getString("timer_ids", "").split("/")) {
            String value = prefs.getString("timer_item_" + key, null);
            if (value == null) {
                continue;
            }
            String[] f = value.split("/");
            TimerItem t = new TimerItem(Long.parseLong(f[6]));
            t.id = Integer.parseInt(key);
            t.groupId = Integer.parseInt(f[0]);
            t.position = Integer.parseInt(f[1]);
            t.state = Integer.parseInt(f[2]);
            t.status = Integer.parseInt(f[3]);
            t.previousState = Integer.parseInt(f[4]);
            t.startTime = Long.parseLong(f[5]);
            t.remaining = Long.parseLong(f[7]);
            t.rank = Integer.parseInt(f[8]);
            result.add(t);
        }
        return result;
    }

    /**
     * Fills list with the saved timers that are shown (position 1, not deleted). Timers already in
     * the list stay as they are, and so do the ones not saved yet.
     */
    public static void loadAll(SharedPreferences prefs, List<TimerItem> list) {
        List<TimerItem> live = new ArrayList<>(list);
        list.clear();
        for (TimerItem saved : readAll(prefs)) {
            TimerItem item = saved;
            for (TimerItem t : live) {
                if (t.id == saved.id) {
                    item = t;
                    live.remove(t);
                    break;
                }
            }
            if (item.position == 1 && item.status != 4) {
                list.add(item);
            }
        }
        for (TimerItem t : live) {
            if (t.status != 4) {
                list.add(t);
            }
        }
    }
}
