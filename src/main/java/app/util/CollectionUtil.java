package app.util;

import java.util.ArrayList;
import java.util.Set;

/** Kotlin's setOf(...) and arrayListOf(...). */
public final class CollectionUtil {
    private CollectionUtil() {}

    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        return kotlin.collections.SetsKt.setOf(items);
    }

    @SafeVarargs
    public static <T> ArrayList<T> listOf(T... items) {
        return kotlin.collections.CollectionsKt.arrayListOf(items);
    }
}
