/*
 * Wraps an exception in Kotlin's failure marker so it can be stored where a Result value is
 * expected.
 */
package result;

/** kotlin.ResultKt.createFailure: the boxed failed value of a result. */
public final class ResultUtil {
    private ResultUtil() {
    }

    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
