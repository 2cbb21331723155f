package r5;

/** kotlin.jvm.internal.Ref.BooleanRef: a captured, writable boolean. */
public final class l_2 {
    public boolean b;
}
