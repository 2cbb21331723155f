package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/** kotlin.collections.MapsKt yardımcıları. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** mapOf(pair): tek girdili harita. */
    public static Map mapOf(Pair pair) {
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put(pair.getFirst(), pair.getSecond());
        return map;
    }

    /** mapOf(pairs) for the location code's pairs. */
    public static Map toMap(Pair... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }

    /** mapOf(pair) for one pair of the location code. */
    public static Map singletonMap(Pair pair) {
        return toMap(pair);
    }
}
