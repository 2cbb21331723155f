package e5;

import java.util.Collection;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10). */
public final class m_2 {
    private m_2() {
    }

    public static int M(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
