/*
 * Wraps a suspended caller. resumeOn resumes it with Unit, and when the continuation's own
 * dispatcher is the one passed in, it resumes on the current thread instead of dispatching again.
 */
package coroutines;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.android.HandlerDispatcher;

/** A suspended caller waiting for a delay on a handler (HandlerContext.scheduleResumeAfterDelay). */
public final class PendingContinuation {
    public final CancellableContinuation<Unit> continuation;

    public PendingContinuation(CancellableContinuation<Unit> continuation) {
        this.continuation = continuation;
    }

    public final void resumeOn(HandlerDispatcher dispatcher) {
        continuation.resumeUndispatched(dispatcher, Unit.INSTANCE);
    }
}
