package e5;

import java.util.LinkedHashMap;
import java.util.Map;

/** kotlin.collections.MapsKt: E = mapCapacity, G = mapOf(pairs). */
public final class w {
    private w() {
    }

    public static int E(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }

    public static Map G(d5.e_2[] pairs) {
        LinkedHashMap map = new LinkedHashMap(E(pairs.length));
        for (d5.e_2 pair : pairs) {
            map.put(pair.b, pair.c);
        }
        return map;
    }
}
