package a;

/** Base of the close decisions CloseAction and FinishClose; c(th) boxes a failure like kotlin.Result. */
public abstract class a_2 extends outcome.ResultUtil {
    public static Object c(Throwable th) {
        return kotlin.ResultKt.createFailure(th);
    }
}
