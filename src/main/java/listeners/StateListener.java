/*
 * Callback told each new state of a tracker.
 */
package listeners;

/** WorkManager's ConstraintListener of a ConstraintTracker. */
public interface StateListener {
    void onStateChanged(Object state);
}
