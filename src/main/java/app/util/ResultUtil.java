package app.util;

/**
 * Base of the location outcomes (ContinueResult, Warn, Stopped); its statics box a failure the way
 * kotlin.ResultKt.createFailure does (a d5.f_2).
 */
public abstract class ResultUtil {
    public static Object createFailure(Throwable exception) {
        return new d5.f_2(exception);
    }

    public static Object failure(Throwable exception) {
        return new d5.f_2(exception);
    }
}
