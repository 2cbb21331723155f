package app.util;

/** Kotlin's Iterable.contains(element). */
public final class SetUtil {
    private SetUtil() {}

    public static <T> boolean contains(Iterable<? extends T> items, T element) {
        return kotlin.collections.CollectionsKt.contains(items, element);
    }
}
