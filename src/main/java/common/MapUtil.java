/*
 * mapOf builds a mutable HashMap with one entry. toUnmodifiable copies the map first, so later
 * changes to the argument do not show through the read-only result.
 */
package common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Small map helpers of the Firebase encoders. */
public final class MapUtil {
    private MapUtil() {
    }

    public static HashMap mapOf(Object key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    public static Map toUnmodifiable(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
