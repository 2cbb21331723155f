/*
 * exceptionOrNull takes the raw value, not an Outcome, returning the wrapped exception for a
 * failure and null for any other value, null included.
 */
package app.result;

/** kotlin.Result boxed: value is the result or a kotlin.Result.Failure. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    public static Throwable exceptionOrNull(Object value) {
        return value instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) value).exception : null;
    }
}
