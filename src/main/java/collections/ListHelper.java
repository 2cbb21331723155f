package collections;

/** CollectionsKt.collectionSizeOrDefault(iterable, 10): yeni listenin kapasitesi. */
public final class ListHelper {
    private ListHelper() {
    }

    public static int copyOf(Iterable iterable) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
