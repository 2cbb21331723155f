package lists;

import java.util.List;

/** listOf(element). */
public final class SingletonUtils {
    private SingletonUtils() {
    }

    public static List singletonList(Object element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }
}
