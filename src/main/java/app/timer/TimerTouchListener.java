/*
 * Turns raw touches on a counting timer view into pressed-state feedback and a click action.
 * Nothing is consumed while the view's touchEnabled flag is off. A press inside the view sets the
 * pressed state. Releasing clears it and runs the action only if the finger is still inside. A
 * cancel just clears the pressed state.
 */
package app.timer;

import android.view.MotionEvent;
import android.view.View;

import com.brasavo.lifelog.timer.CountingTimerView;

public final class TimerTouchListener implements View.OnTouchListener {
    public final CountingTimerView timerView;

    public final Runnable clickAction;

    public TimerTouchListener(CountingTimerView view, Runnable runnable) {
        timerView = view;
        clickAction = runnable;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (timerView.touchEnabled) {
            int action = event.getAction();
            switch (action) {
                // A down outside the view has no break, so it falls into the ACTION_OUTSIDE case.
                // It then reaches the code after the switch, which clears the pressed state and
                // returns false.
                case MotionEvent.ACTION_DOWN: {
                    if (CountingTimerView.isInside(timerView, event.getX(), event.getY())) {
                        CountingTimerView.setPressedState(timerView, true);
                        return true;
                    }
                }
                case MotionEvent.ACTION_OUTSIDE: {
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    CountingTimerView.setPressedState(timerView, false);
                    if (CountingTimerView.isInside(timerView, event.getX(), event.getY())) {
                        clickAction.run();
                    }

                    // The up event is consumed whether or not the action ran.
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    CountingTimerView.setPressedState(timerView, false);
                    return true;
                }
                // Move and other events are not consumed and leave the pressed state as it is.
                default: {
                    return false;
                }
            }

            CountingTimerView.setPressedState(timerView, false);
            return false;
        } else {
            return false;
        }
    }
}
