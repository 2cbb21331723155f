package app.util;

/** Kotlin's collectionSizeOrDefault(iterable, 10): the capacity for a mapped list. */
public final class ListUtil {
    private ListUtil() {}

    public static int copyOf(Iterable<?> items) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
