/*
 * Wraps one SharedPreferences file; getString returns null for an absent key.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** String values in one SharedPreferences file; every write is committed. */
public final class KeyValueStore {
    public final SharedPreferences prefs;

    public KeyValueStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public KeyValueStore(Context context, String name) {
        this(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /** A null value deletes the key. Returns whether the write reached the disk. */
    public boolean putPair(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes synchronously and returns whether it succeeded, which SessionStore checks
        // before going on; apply would not report a failure.
        return editor.commit();
    }

    public Set<String> keys() {
        // A copy, so callers can remove keys while iterating it.
        return new HashSet<>(prefs.getAll().keySet());
    }
}
