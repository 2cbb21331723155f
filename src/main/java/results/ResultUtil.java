package results;

/** kotlin.ResultKt.createFailure: the boxed failed value of a kotlin.Result. */
public final class ResultUtil {
    private ResultUtil() {
    }

    public static Object failure(Throwable exception) {
        return new d5.f_2(exception);
    }
}
