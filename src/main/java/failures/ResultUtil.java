package failures;

/** kotlin.ResultKt.createFailure: the boxed failed value of a result. */
public final class ResultUtil {
    private ResultUtil() {
    }

    public static Object createFailure(Throwable exception) {
        return new d5.f_2(exception);
    }
}
