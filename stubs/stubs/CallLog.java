/*
 * Serves rows kept in a static list to call-log queries once install has registered this provider
 * under the real call-log authority; add appends rows, and nothing resets them except install.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * STAND-IN for the phone's call log (Android's CallLog provider), which Robolectric lacks: rows of
 * _id, number, type, date, duration, answering the queries the app makes (rows above an _id, outgoing
 * calls only, in _id order either way).
 */
public final class CallLog extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList("_id", "number", "type", "date", "duration");
    private static final List<Object[]> ROWS = new ArrayList<>();

    /** Installs an empty call log for this test's application. */
    public static synchronized void install() {
        ROWS.clear();
        Robolectric.setupContentProvider(CallLog.class, android.provider.CallLog.AUTHORITY);
    }

    /** The phone records a call of the given CallLog.Calls type, a second ago. */
    public static synchronized void add(long id, String number, int type) {
        add(id, number, type, System.currentTimeMillis() - 1000, 30L);
    }

    /** The phone records a call of the given type that began at date (ms) and lasted seconds. */
    public static synchronized void add(long id, String number, int type, long date, long seconds) {
        ROWS.add(new Object[]{id, number, type, date, seconds});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : ROWS) {
            // Only a selection beginning with one of these two fragments filters rows, and a
            // different selection returns every row. Android's provider evaluates the whole SQL
            // selection and its arguments instead.
            boolean above = selection == null || !selection.startsWith("_id > ?") || (Long) row[0] > Long.parseLong(args[0]);
            boolean outgoing = selection == null || !selection.startsWith("type = 2") || (Integer) row[2] == android.provider.CallLog.Calls.OUTGOING_TYPE;
            if (above && outgoing) rows.add(row);
        }
        Comparator<Object[]> byId = Comparator.comparing(r -> (Long) r[0]);
        rows.sort(sort != null && sort.contains("DESC") ? byId.reversed() : byId);
        String[] names = projection != null ? projection : COLUMNS.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) values[i] = row[COLUMNS.indexOf(names[i])];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
