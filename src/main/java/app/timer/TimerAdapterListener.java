package app.timer;

/**
 * Receives the actions of the timer rows.
 */
public interface TimerAdapterListener {
    void onClick(TimerFragment.ClickAction action);
}
