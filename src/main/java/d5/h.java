package d5;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** kotlin.SynchronizedLazyImpl (lazy { ... }): a() = getValue(). */
public final class h implements d_2 {
    private final kotlin.Lazy<Object> delegate;

    public h(Function0<Object> initializer) {
        this.delegate = LazyKt.lazy(initializer);
    }

    public final Object a() {
        return delegate.getValue();
    }

    @Override
    public Object getValue() {
        return delegate.getValue();
    }

    @Override
    public boolean isInitialized() {
        return delegate.isInitialized();
    }
}
