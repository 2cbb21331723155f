/*
 * Both statics do the same: they wrap the exception with kotlin.ResultKt.createFailure and return
 * it as an Object holding a failed Result.
 */
package app.util;

/**
 * Base of the location outcomes (ContinueResult, Warn, Stopped); its statics box a failure through
 * kotlin.ResultKt.createFailure (a kotlin.Result.Failure).
 */
public abstract class ResultUtil {
    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
