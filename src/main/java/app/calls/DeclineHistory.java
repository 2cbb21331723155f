/*
 * Maps keys to DeclineRecord values and answers whether a key is currently suppressed. Pruning
 * returns a new history instead of changing this one.
 */
package app.calls;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class DeclineHistory {
    public static final DeclineHistory EMPTY = new DeclineHistory(MapsKt.emptyMap());
    public final Map declines;

    public DeclineHistory(Map map) {
        this.declines = map;
    }

    // 7776000000 ms = 90 days
    public final DeclineHistory pruneExpired(long now) {
        // LinkedHashMap keeps the kept entries in the source map's iteration order.
        LinkedHashMap result = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.declines.entrySet()) {
            if (now - ((DeclineRecord) entry.getValue()).lastAt < 7776000000L) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return new DeclineHistory(result);
    }

    public final boolean isSuppressed(String key, long now) {
        r5.g_2.e("key", key);
        DeclineRecord entry = (DeclineRecord) this.declines.get(key);
        // A key is suppressed only with two or more declines, the last one less than 90 days ago.
        // One decline never suppresses.
        return entry != null && entry.declines >= 2 && now - entry.lastAt < 7776000000L;
    }
}
