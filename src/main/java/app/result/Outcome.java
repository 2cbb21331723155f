package app.result;

/** kotlin.Result boxed: value is the result or a d5.f_2 failure. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    public static Throwable exceptionOrNull(Object value) {
        return value instanceof d5.f_2 ? ((d5.f_2) value).exception : null;
    }
}
