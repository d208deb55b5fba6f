/*
 * A TextView that shows a timer's time and also works as its button. defaultColor is taken at
 * construction and restored whenever the timer is not time up. registerVirtualButtonAction picks a
 * click listener when accessibility is enabled, and otherwise a touch listener, in which case it
 * also sets touchEnabled.
 */
package com.brasavo.lifelog.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.brasavo.lifelog.R;

import app.timer.RunnableClickListener;
import app.timer.TimerTouchListener;

/**
 * The time text of a timer, which also acts as its button; red when the time is up.
 */
public class CountingTimerView extends TextView {
    public boolean touchEnabled;
    public int defaultColor;

    public CountingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the colour applied from the layout attributes, read before any red is set.
        defaultColor = getCurrentTextColor();
    }

    /**
     * The coordinates are relative to the view, and the right and bottom edges are excluded; with
     * a width of 200, x = 200 is outside.
     */
    public static boolean isInside(CountingTimerView v, float x, float y) {
        return x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight();
    }

    public static void setPressedState(CountingTimerView v, boolean pressed) {
        v.setPressed(pressed);
        v.invalidate();
    }

    public void setTime(String text, boolean force) {
        // Identical text is not set again unless forced.
        if (force || !text.contentEquals(getText())) {
            setText(text);
        }
    }

    /** timeUp true shows the timer as expired. */
    public void setTimerRunning(boolean timeUp, boolean force) {
        setTextColor(timeUp ? getResources().getColor(R.color.clock_red) : defaultColor);
    }

    public void registerVirtualButtonAction(Runnable action) {
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With accessibility on, a plain click listener runs the action. Otherwise touchEnabled is
        // set and the touch listener handles presses.
        if (am != null && am.isEnabled()) {
            setOnClickListener(new RunnableClickListener(action));
        } else {
            touchEnabled = true;
            setOnTouchListener(new TimerTouchListener(this, action));
        }
    }
}
