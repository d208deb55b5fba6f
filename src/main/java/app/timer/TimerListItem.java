/*
 * A row view that holds the circle and the time text of one timer; both are looked up by id once
 * inflation finishes. set copies a timer's length, remaining time and state into both views.
 * refreshView restarts the circle's clock after a pause. The blink methods switch between VISIBLE
 * and INVISIBLE, so the row keeps its layout space while a part is hidden.
 */
package app.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brasavo.lifelog.R;
import com.brasavo.lifelog.timer.CircleTimerView;
import com.brasavo.lifelog.timer.CountingTimerView;

/**
 * Row of a timer: its circle and its time text.
 */
public class TimerListItem extends LinearLayout {
    public CircleTimerView circleTimer;
    public CountingTimerView countingTimer;

    public TimerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until inflation completes, so set and the other methods must not
        // be called before then.
        circleTimer = findViewById(R.id.timer_circle);
        countingTimer = findViewById(R.id.timer_time);
    }

    /** Shows the timer in its state. */
    public void set(TimerItem timer) {
        // elapsedText recomputes remaining only while the timer is running. This call must come
        // before the line that reads timer.remaining. For example, length 60000 and remaining
        // 45000 give accumulatedTime 15000.
        showTime(timer.elapsedText(false), true);
        circleTimer.setTimerMode(true);
        circleTimer.setIntervalTime(timer.length);
        circleTimer.startTime = System.currentTimeMillis();
        circleTimer.accumulatedTime = timer.length - timer.remaining;
        circleTimer.elapsedTime = circleTimer.accumulatedTime;
        circleTimer.running = timer.state == 1;
        circleTimer.setVisibility(View.VISIBLE);
        countingTimer.setVisibility(View.VISIBLE);
        // The text turns red only for state 3 (time up); every other state restores the default
        // colour.
        countingTimer.setTimerRunning(timer.state == 3, true);
    }

    public void showTime(String text, boolean force) {
        countingTimer.setTime(text, force);
    }

    public void setTextBlink(boolean on) {
        countingTimer.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCircleBlink(boolean on) {
        circleTimer.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows the timer running again after a pause. */
    public void refreshView() {
        circleTimer.startTime = System.currentTimeMillis();
        circleTimer.running = true;
        circleTimer.invalidate();
        countingTimer.setVisibility(View.VISIBLE);
        countingTimer.setTimerRunning(false, true);
    }
}
