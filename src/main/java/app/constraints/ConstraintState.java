package app.constraints;

/** WorkManager's ConstraintsState: ConstraintsMet (Defaults.NONE) or ConstraintsNotMet. */
public abstract class ConstraintState {
}
