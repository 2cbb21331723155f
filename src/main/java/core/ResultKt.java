package core;

/** kotlin.Result#exceptionOrNull for a boxed result value (see results.ResultUtil.failure). */
public final class ResultKt {
    private ResultKt() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof d5.f_2 ? ((d5.f_2) result).exception : null;
    }
}
