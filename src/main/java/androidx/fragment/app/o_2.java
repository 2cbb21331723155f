package androidx.fragment.app;

/** Kind 18 is kept by UpdatePrompt (dismissRunnable) and never run. */
public final class o_2 {
    public final int kind;
    public final Object target;

    public o_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
