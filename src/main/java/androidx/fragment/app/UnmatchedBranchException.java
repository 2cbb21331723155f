package androidx.fragment.app;

/** kotlin.NoWhenBranchMatchedException. */
public final class UnmatchedBranchException extends kotlin.NoWhenBranchMatchedException {
}
