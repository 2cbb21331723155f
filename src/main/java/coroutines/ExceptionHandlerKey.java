/*
 * Exposes the handler key as a static field so Java code can look up an exception handler in a
 * coroutine context.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/** CoroutineExceptionHandler.Key. */
public final class ExceptionHandlerKey {
    public static final CoroutineContext.Key<CoroutineExceptionHandler> instance = CoroutineExceptionHandler.Key;

    private ExceptionHandlerKey() {
    }
}
