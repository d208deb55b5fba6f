/*
 * Runs on each broadcast. It reads every saved timer, applies a delete or a time-up, and then
 * aligns each cycle's companion timers with their lead. It then re-arms a single alarm for the
 * running timer with the earliest end, or cancels the alarm when none is running. Every alarm uses
 * request code 0 and the action "time_up", so each call replaces the one pending alarm. A time-up
 * marks the timer as state 3, saves it and posts a notification keyed by its groupId.
 */
package com.brasavo.lifelog.timer;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.brasavo.lifelog.MainActivity;
import com.brasavo.lifelog.R;

import java.util.List;

import app.logging.AppLogger;
import app.timer.TimerItem;

/**
 * Keeps one alarm for the earliest running timer and posts a notification when it is up.
 * Actions: "start_timer", "timer_stop" (extra "timer.intent.extra2" = "id1/id2/"), "delete_timer"
 * and its own "time_up" (extra "timer.intent.extra" = id).
 */
public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        int id = intent.getIntExtra("timer.intent.extra", -1);
        AppLogger.info("action=" + action + ", id=" + id);
        List<TimerItem> timers = TimerItem.readAll(prefs);
        for (TimerItem t : timers) {
            // A match on the timer's id or on its groupId deletes the whole cycle when the lead is
            // deleted. Status 4 is set only in memory, and it keeps these timers out of the later
            // loops.
            if ("delete_timer".equals(action) && (t.id == id || t.groupId == id)) {
                t.status = 4;
                TimerItem.remove(prefs, t.id);
            } else if ("time_up".equals(action) && t.id == id) {
                // The state is saved before the notification is posted, so a later readAll sees
                // this timer as time up.
                t.state = 3;
                t.remaining = 0;
                t.save(prefs);
                notifyTimeUp(context, t);
            }
        }
        // the other timers of a cycle follow the shown one when it is paused or resumed
        for (TimerItem t : timers) {
            for (TimerItem lead : timers) {
                if (t.position != 1 && lead.id == t.groupId && t.state != 3 && t.status != 4) {
                    // Only timers other than position 1 follow their lead; a companion that is
                    // time up or deleted is left alone.
                    t.state = lead.state;
                    t.startTime = lead.startTime;
                    // For example, a companion of length 300000 whose lead has length 60000 and
                    // remaining 20000 gets 260000. The companion ends 240000 ms after its lead
                    // ends.
                    t.remaining = t.length - lead.length + lead.remaining;
                    t.save(prefs);
                }
            }
        }
        TimerItem next = null;
        for (TimerItem t : timers) {
            // The end time is startTime + length: a timer starting at 1000 with length 60000 ends
            // at 61000, and one starting at 5000 with length 30000 ends at 35000, so the second is
            // chosen. On a tie, the first timer read is kept.
            if (t.state == 1 && t.status != 4 && (next == null || t.startTime + t.length < next.startTime + next.length)) {
                next = t;
            }
        }
        Intent alarm = new Intent(context, TimerReceiver.class).setAction("time_up");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (next == null) {
            // Extras are not part of PendingIntent matching, so this cancels the alarm set below
            // whatever id it carries.
            am.cancel(PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_IMMUTABLE));
        } else {
            alarm.putExtra("timer.intent.extra", next.id);
            // FLAG_UPDATE_CURRENT replaces the stored id with next.id. RTC_WAKEUP fires at this
            // wall-clock time even while the device sleeps.
            am.set(AlarmManager.RTC_WAKEUP, next.startTime + next.length, PendingIntent.getBroadcast(context, 0, alarm,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }

    private void notifyTimeUp(Context context, TimerItem t) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("timer", context.getString(R.string.timer_time_up),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // Tapping the notification opens the main activity with tab 1 selected.
        Intent open = new Intent(context, MainActivity.class).putExtra("LifeLog.select.tab", 1);
        // The text shows the timer's full length, not the time elapsed: 90000 ms gives "01:30".
        long sec = t.length / 1000;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "timer")
                .setSmallIcon(R.mipmap.ic_launcher_alarmclock)
                .setContentTitle(context.getString(R.string.timer_time_up))
                .setContentText(String.format("%1$02d:%2$02d", sec / 60, sec % 60))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Using groupId as the notification id means a later time-up in the same cycle replaces
        // this notification.
        nm.notify(t.groupId, builder.build());
    }
}
