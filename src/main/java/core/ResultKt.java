/*
 * Works directly on the boxed value. A kotlin.Result.Failure yields its exception, and any other
 * value, null included, yields null.
 */
package core;

/** kotlin.Result#exceptionOrNull (not callable from Java) for a boxed result value: the exception of a kotlin.Result.Failure, else null. */
public final class ResultKt {
    private ResultKt() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
    }
}
