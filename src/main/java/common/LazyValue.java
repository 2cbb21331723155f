package common;

import kotlin.Lazy;
import kotlin.LazyKt;

/** kotlin.Lazy (synchronized) over a Function0; a() and getValue() both give the value. */
public final class LazyValue {
    private final Lazy<Object> lazy;

    public LazyValue(q5.a_2 initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public Object getValue() {
        return lazy.getValue();
    }

    public Object a() {
        return lazy.getValue();
    }
}
