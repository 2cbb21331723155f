package androidx.activity;

/** The app's merged Function1 lambdas by kind, as n0 (7: one byte as two lower-case hex digits). */
public final class IndexedFunction implements q5.l_2 {
    private final n0 delegate;

    public IndexedFunction(int kind) {
        this.delegate = new n0(kind);
    }

    @Override
    public final Object h(Object p) {
        return delegate.h(p);
    }
}
