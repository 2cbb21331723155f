package d5;

import java.io.Serializable;

/** kotlin.Result.Failure: the boxed failed value of a result (see a.a_2.c, result(s)/failures.ResultUtil). */
public final class f_2 implements Serializable, core.Failure, results.Failure {
    public final Throwable exception;

    public f_2(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof f_2 && kotlin.jvm.internal.Intrinsics.areEqual(exception, ((f_2) obj).exception);
    }

    @Override
    public int hashCode() {
        return exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
