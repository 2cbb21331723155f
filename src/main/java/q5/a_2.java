package q5;

import kotlin.jvm.functions.Function0;

/** kotlin.jvm.functions.Function0 with invoke() named a(). */
public interface a_2 extends Function0<Object> {
    Object a();

    @Override
    default Object invoke() {
        return a();
    }
}
