package e5;

import java.util.Map;

/** kotlin.collections.EmptyMap: b = the instance. */
public final class t_2 {
    public static final Map b = kotlin.collections.MapsKt.emptyMap();

    private t_2() {
    }
}
