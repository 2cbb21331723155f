/*
 * Volatile so that a state written on one thread is seen by readers on other threads.
 */
package trackers;

/** WorkManager's ConstraintTracker: the last known state. */
public class StateTracker {
    public volatile Object currentState;
}
