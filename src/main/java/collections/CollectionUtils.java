package collections;

import java.util.LinkedHashMap;
import java.util.Map;

/** kotlin.collections.MapsKt yardımcıları. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** mapOf(pair): tek girdili harita. */
    public static Map mapOf(base.ResultCode pair) {
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put(pair.first, pair.second);
        return map;
    }

    /** mapOf(pairs) for the location code's pairs (common.ValuePair, core.ResultCode). */
    public static Map toMap(common.ValuePair... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (common.ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** mapOf(pair) for one common.ValuePair. */
    public static Map singletonMap(common.ValuePair pair) {
        return toMap(pair);
    }
}
