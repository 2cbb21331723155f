package d5;

import java.io.Serializable;

/** kotlin.Pair: b = first, c = second. */
public final class e_2 implements Serializable {
    public final Object b;
    public final Object c;

    public e_2(Object first, Object second) {
        this.b = first;
        this.c = second;
    }

    public final kotlin.Pair toPair() {
        return new kotlin.Pair(b, c);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof e_2)) return false;
        e_2 other = (e_2) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(b, other.b) && kotlin.jvm.internal.Intrinsics.areEqual(c, other.c);
    }

    @Override
    public int hashCode() {
        return (b == null ? 0 : b.hashCode()) * 31 + (c == null ? 0 : c.hashCode());
    }

    @Override
    public String toString() {
        return "(" + b + ", " + c + ")";
    }
}
