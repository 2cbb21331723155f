/*
 * An implementer supplies only dispatchUncaught. The default handleException ignores the context,
 * forwards the exception, and wraps the two reflection exceptions in RuntimeException, because the
 * overridden method may not throw checked exceptions.
 */
package coroutinecontext;

import java.lang.reflect.InvocationTargetException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/** kotlinx.coroutines.CoroutineExceptionHandler; handleException hands the exception to dispatchUncaught. */
public interface ContextElement extends CoroutineExceptionHandler {
    void dispatchUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException;

    @Override
    default void handleException(CoroutineContext context, Throwable exception) {
        try {
            dispatchUncaught(exception);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
