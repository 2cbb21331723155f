/*
 * Callback interface receiving a work spec with its new constraint state.
 */
package app.constraints;

import app.devicesetup.WorkSpec;

public interface ConstraintListener {
    void onConstraintChanged(WorkSpec workSpec, ConstraintState state);
}
