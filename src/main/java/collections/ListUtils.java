package collections;

import java.util.List;

/** kotlin.collections.EmptyList. */
public final class ListUtils {
    public static final List EMPTY = kotlin.collections.CollectionsKt.emptyList();

    private ListUtils() {
    }
}
