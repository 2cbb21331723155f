package app.constraints;

/** WorkManager's ConstraintsState: ConstraintsMet (Defaults.NONE) or ConstraintsNotMet (b_2). */
public abstract class ConstraintState {
}
