/*
 * A three-method contract: a Flow for the given constraints, plus two yes/no checks on a single
 * work spec.
 */
package controllers;

import app.devicesetup.WorkSpec;
import flow.Flow;
import work.Constraints;

/** WorkManager's ConstraintController: tracks one kind of constraint for work specs. */
public interface ConstraintController {
    Flow track(Constraints constraints);

    boolean isConstrained(WorkSpec workSpec);

    boolean isCurrentlyConstrained(WorkSpec workSpec);
}
