package e5;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt: S = joinToString, U = plus, W = sorted, Y = toCollection, a0 = toList. */
public final class k_2 {
    private k_2() {
    }

    /** joinToString$default; the bits of mask mark the defaulted arguments (1 separator, 2 prefix, 4 postfix, 32 transform). */
    public static String S(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        StringBuilder sb = new StringBuilder();
        sb.append((mask & 2) != 0 ? "" : prefix);
        CharSequence sep = (mask & 1) != 0 ? ", " : separator;
        int count = 0;
        for (Object item : items) {
            if (++count > 1) sb.append(sep);
            if ((mask & 32) == 0 && transform != null) {
                sb.append((CharSequence) transform.invoke(item));
            } else {
                sb.append(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
            }
        }
        sb.append((mask & 4) != 0 ? "" : postfix);
        return sb.toString();
    }

    public static ArrayList U(Collection first, Iterable second) {
        ArrayList result = new ArrayList(first);
        kotlin.collections.CollectionsKt.addAll(result, second);
        return result;
    }

    public static List W(Iterable items) {
        return kotlin.collections.CollectionsKt.sorted(items);
    }

    public static Collection Y(Iterable items, Collection destination) {
        return kotlin.collections.CollectionsKt.toCollection(items, destination);
    }

    public static List a0(Iterable items) {
        return kotlin.collections.CollectionsKt.toList(items);
    }
}
