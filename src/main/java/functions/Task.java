/*
 * Lets code implement a single call() and still be used as a Kotlin Function0; invoke and perform
 * both just forward to call.
 */
package functions;

import kotlin.jvm.functions.Function0;

/** kotlin.jvm.functions.Function0 with invoke() named call(). */
public interface Task extends Function0<Object> {
    Object call();

    @Override
    default Object invoke() {
        return call();
    }

    /** The name handlers.TaskRunnable (kind 23) runs a task by. */
    default Object perform() {
        return call();
    }
}
