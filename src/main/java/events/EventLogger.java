/*
 * Writes event records one at a time: a JSON object with the event name, the current time as an
 * ISO string with milliseconds, and every given field. Each record goes to logcat at info level
 * and is appended as one line to a file in the app's files directory. The singleton keeps no state
 * between calls.
 */
package events;

import android.content.Context;
import android.util.Log;

import app.hatip.core.IsoDateTime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.FilesKt;

/** The location event log: one JSON line {event, at, ...} to logcat "HatipLocation" and filesDir/tracking.jsonl. */
public final class EventLogger {
    public static final EventLogger INSTANCE = new EventLogger();

    private EventLogger() {
    }

    public void log(Context context, String event, Map<?, ?> fields) {
        JSONObject json;
        try {
            // Fields are put after event and at, so a field with either key replaces that value;
            // every key must be a String or the cast throws ClassCastException.
            json = new JSONObject().put("event", event).put("at", IsoDateTime.formatIsoMillis(System.currentTimeMillis()));
            for (Map.Entry<?, ?> e : fields.entrySet()) {
                // A null value is stored as JSONObject.NULL so the key stays and is written as
                // null; putting plain null would remove the key instead.
                json.put((String) e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
        } catch (JSONException e) {
            // A JSONException, for example from a NaN double field, becomes an unchecked
            // IllegalStateException, and nothing is logged.
            throw new IllegalStateException(e);
        }
        Log.i("HatipLocation", json.toString());
        try {
            // Each call adds the record plus a newline, so the file holds one JSON object per
            // line.
            FilesKt.appendText(new File(context.getFilesDir(), "tracking.jsonl"), json + "\n", StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
            // A failed append only loses the file line; logcat has it.
        }
    }
}
