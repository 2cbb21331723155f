package state;

/** The location service's status holder (LocationService.tracker); all of it is app.state.TrackerHolder. */
public final class TrackerState extends app.state.TrackerHolder {
}
