package e5;

import java.util.List;

/** kotlin.collections.EmptyList: b = the instance. */
public final class s_2 {
    public static final List b = kotlin.collections.CollectionsKt.emptyList();

    private s_2() {
    }
}
