package q5;

import kotlin.jvm.functions.Function1;

/** kotlin.jvm.functions.Function1 with invoke(p) named h(p). */
public interface l_2 extends Function1<Object, Object> {
    Object h(Object p);

    @Override
    default Object invoke(Object p) {
        return h(p);
    }
}
