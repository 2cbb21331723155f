package actor

import app.upload.SessionState2
import app.upload.SessionTracker
import java.util.concurrent.Executor

/**
 * Runs one server change of the session (SIM choice, refresh): mapper turns the snapshot into the new
 * state, which is stored while the snapshot is still the open session; callback gets the stored state,
 * null when nothing was stored, or the failure.
 */
class SessionActor(private val store: SessionTracker, private val executor: Executor) {
    fun submit(
        snapshot: SessionState2,
        mapper: (SessionState2) -> SessionState2?,
        callback: (SessionState2, Result<SessionState2?>) -> Unit
    ) {
        val result = runCatching {
            val next = mapper(snapshot)
            if (next != null && store.update(snapshot, next)) next else null
        }
        callback(snapshot, result)
    }
}
