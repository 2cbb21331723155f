package m0

import androidx.work.Logger
import app.devicesetup.p_2
import app.work.TAG
import kotlin.coroutines.Continuation

/** ConstraintTrackingWorker's onEach action (kind 1): logs each constraint change of the spec. */
class n_2(private val spec: p_2, completion: Continuation<*>?, private val kind: Int) {
    suspend fun invoke(value: Any?) {
        Logger.get().debug(TAG, "Constraints changed for $spec")
    }
}
