/*
 * Merges the constraint flows of the controllers that apply into one state flow for each spec.
 */
package app.constraints

import app.devicesetup.WorkSpec
import controllers.ConstraintController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged

/** WorkManager's WorkConstraintsTracker: the combined state of the controllers that apply to a spec. */
class WorkConstraintsTracker(private val controllers: List<ConstraintController>) {
    fun track(spec: WorkSpec): Flow<ConstraintState> {
        // A controller that does not constrain the spec adds no flow.
        val flows = controllers.filter { it.isConstrained(spec) }.map { it.track(spec.constraints) }
        // distinctUntilChanged drops any emission equal to the one before it.
        return combineTransform(flows) { states -> this.invoke(states) }.distinctUntilChanged()
    }
}
