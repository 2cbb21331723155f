package androidx.fragment.app;

/** kotlin.NoWhenBranchMatchedException under its shrunk name. */
public final class x_2 extends kotlin.NoWhenBranchMatchedException {
    public x_2() {
        super();
    }
}
