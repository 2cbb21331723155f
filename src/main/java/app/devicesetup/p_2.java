package app.devicesetup;

import work.Constraints;

/** WorkSpec under its shortened name (ConstraintTrackingWorkerKt). */
public class p_2 extends WorkSpec {
    public p_2(String id, Constraints constraints) {
        super(id, constraints);
    }
}
