package functions;

import kotlin.jvm.functions.Function0;

/** kotlin.jvm.functions.Function0 with invoke() named call(). */
public interface Task extends Function0<Object> {
    Object call();

    @Override
    default Object invoke() {
        return call();
    }
}
