/*
 * Function1 that answers whether a normalized number key appears among recent incoming, missed or
 * rejected calls in the device call log. It queries rows dated within seven days before the
 * captured timestamp, newest id first, reading at most 500, then reduces each logged number to its
 * last ten digits and compares it with the key. A missing permission, a null cursor or any query
 * failure leaves an empty list and so returns false; the result is a boxed Boolean.
 */
package app.calls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import holders.ContextHolder;
import jvmsupport.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.Result.Failure;

import java.util.ArrayList;
import java.util.List;

public final class CallLogLookup implements Function1 {
    public final ContextHolder contextHolder;
    /**
     * Reference time in ms; both the query's lower bound and the in-memory date window are
     * measured from it, not from the clock at call time.
     */
    public final long timestamp;

    public CallLogLookup(ContextHolder contextHolder, long timestamp) {
        this.contextHolder = contextHolder;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object o) {
        long now = timestamp;
        String key = (String) o;
        Intrinsics.checkParameterNotNull("key", key);
        Context context = contextHolder.context;
        // Fallback used both when permission is missing and when the query throws.
        Object emptyList = CollectionsKt.emptyList();
        boolean found = false;
        Object result;
        try {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
                result = emptyList;
            } else {
                ArrayList<CallLogRow> rows = new ArrayList<>();
                result = rows;
                // Incoming, missed and rejected calls of the last 7 days (604800000 ms)
                Cursor cursor = context.getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI, new String[]{"_id", "number", "type", "date"},
                        "date >= ? AND type IN (1,3,5)", new String[]{String.valueOf(now - 604800000L)},
                        "_id DESC");
                if (cursor != null) {
                    try {
                        // moveToNext runs before the size check, but the add only happens while
                        // fewer than 500 rows are held, so at most 500 rows are kept.
                        while (cursor.moveToNext() && rows.size() < 500) {
                            rows.add(new CallLogRow(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
                                    cursor.getLong(3)));
                        }
                    } catch (Throwable e) {
                        // On an error while reading, the cursor is closed with the error attached
                        // and the error is rethrown to the outer catch, which turns it into a
                        // Failure.
                        CloseableKt.closeFinally(cursor, e);
                        throw e;
                    }
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        List<CallLogRow> list = (List<CallLogRow>) (!(result instanceof Failure) ? result : emptyList);
        if (!list.isEmpty()) {
            for (CallLogRow row : list) {
                int type = row.type;
                String normalized = null;
                // Type codes 1, 3 and 5 map to a kind; any other type is skipped, a second check
                // on top of the query filter.
                String kind = type != 1 ? type != 3 ? type != 5 ? null : "rejected" : "missed" : "answered";
                if (kind != null) {
                    long date = row.date;
                    // The window is checked again in memory, inclusive at both ends: with now =
                    // 1,000,000,000 ms only dates from 395,200,000 to 1,000,000,000 pass.
                    if (now - 604800000L <= date && date <= now) {
                        String number = row.number;
                        if (number == null) {
                            number = "";
                        }
                        // Keep only the digits of the logged number
                        StringBuilder builder = new StringBuilder();
                        int length = number.length();
                        for (int i = 0; i < length; i++) {
                            char ch = number.charAt(i);
                            // ':' is the character after '9', so this keeps exactly the ASCII
                            // digits 0 to 9.
                            if ('0' <= ch && ch < ':') {
                                builder.append(ch);
                            }
                        }
                        String digits = builder.toString();
                        // Fewer than seven digits leaves normalized null, which never equals the
                        // key. Example: "+90 (532) 111 22 33" gives 905321112233, twelve digits,
                        // and takeLast keeps 5321112233.
                        if (digits.length() >= 7) {
                            normalized = StringsKt.takeLast(digits, 10);
                        }
                        if (Intrinsics.areEqual(normalized, key)) {
                            // The first match ends the scan.
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }
}
