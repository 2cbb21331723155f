package collections;

import java.util.Set;

/** kotlin.collections.CollectionsKt.contains. */
public final class SetUtils {
    private SetUtils() {
    }

    public static boolean contains(Set set, Object element) {
        return kotlin.collections.CollectionsKt.contains(set, element);
    }
}
