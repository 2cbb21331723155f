package androidx.activity;

import kotlin.jvm.functions.Function1;

/** The app's merged Function1 lambdas by kind, as n0 (7: one byte as two lower-case hex digits). */
public final class IndexedFunction implements Function1 {
    private final n0 delegate;

    public IndexedFunction(int kind) {
        this.delegate = new n0(kind);
    }

    @Override
    public final Object invoke(Object p) {
        return delegate.invoke(p);
    }
}
