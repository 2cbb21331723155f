package app.work

import androidx.work.Logger
import app.constraints.ConstraintsNotMet
import app.constraints.WorkConstraintsTracker
import app.devicesetup.WorkSpec
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

/**
 * Exposed as a static field so Java callers read the tag directly.
 */
@JvmField
val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

// Collects the tracker's flow for the given work until the first matching state and returns its code.
suspend fun awaitResult(tracker: WorkConstraintsTracker, params: WorkSpec): Int {
    return tracker.track(params).onEach { Logger.get().debug(TAG, "Constraints changed for $params") }
        .filterIsInstance<ConstraintsNotMet>().first().reason
}
