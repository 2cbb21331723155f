/*
 * Turns the directory JSON into a DirectorySnapshot: each "entries" element becomes a CallerInfo
 * under its "key", "fetched_at" defaults to 0, and an absent "can" denies both permissions.
 */
package app.calls;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the directory JSON (the rehber file and the server's answer), the inverse of AssistStorage.saveDirectory. */
public final class DirectoryJson {
    private DirectoryJson() {
    }

    /** Only the middle argument is used: the JSON text. A missing etag, name, order or status reads as null. */
    public static DirectorySnapshot parse(Object unused, String json, Object unused2) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONArray list = o.getJSONArray("entries");
        // Keeps the JSON order; if a key repeats, only its last entry is kept.
        Map<String, CallerInfo> entries = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.getJSONObject(i);
            // A missing "key" throws JSONException and stops the whole parse; a missing "count"
            // reads as 1.
            entries.put(e.getString("key"), new CallerInfo(text(e, "name"), e.optInt("count", 1),
                    text(e, "order_no"), text(e, "status_label")));
        }
        JSONObject can = o.optJSONObject("can");
        DirectoryPermissions permissions = new DirectoryPermissions(
                can != null && can.optBoolean("customer"), can != null && can.optBoolean("order"));
        return new DirectorySnapshot(entries, o.optLong("fetched_at", 0L), text(o, "etag"), permissions);
    }

    private static String text(JSONObject o, String key) {
        // isNull is true both for a missing key and for JSON null; other values come back as text,
        // so a number 42 reads as "42".
        return o.isNull(key) ? null : o.optString(key);
    }
}
