package collections;

import java.util.List;
import java.util.Set;

/** listOf(vararg) / setOf(vararg). */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static List asList(Object[] elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }

    public static Set asSet(Object[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
