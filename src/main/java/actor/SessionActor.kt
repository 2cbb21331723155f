package actor

import app.upload.SessionSnapshot
import app.upload.SessionTracker
import java.util.concurrent.Executor

/**
 * Runs one server change of the session (SIM choice, refresh): mapper turns the snapshot into the new
 * state, which is stored while the snapshot is still the open session; callback gets the stored state,
 * null when nothing was stored, or the failure.
 */
class SessionActor(private val store: SessionTracker, private val executor: Executor) {
    fun submit(
        snapshot: SessionSnapshot,
        mapper: (SessionSnapshot) -> SessionSnapshot?,
        callback: (SessionSnapshot, Result<SessionSnapshot?>) -> Unit
    ) {
        val result = runCatching {
            val next = mapper(snapshot)
            if (next != null && store.update(snapshot, next)) next else null
        }
        callback(snapshot, result)
    }
}
