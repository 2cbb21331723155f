package base;

/** kotlin.Result.exceptionOrNull for a boxed result value. */
public final class Outcome {
    private Outcome() {
    }

    public static Throwable errorOf(Object result) {
        return result instanceof d5.f_2 ? ((d5.f_2) result).exception : null;
    }
}
