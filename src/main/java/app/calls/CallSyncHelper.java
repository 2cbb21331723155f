/*
 * Schedules the background call sync for the signed-in account. currentAccount resolves the
 * account from the session. scheduleIfEnabled and syncNow check that account's on flag under the
 * key AssistStorage uses, then call enqueueSync. enqueueSync builds a one-time CallSyncWorker
 * request carrying the directory's maximum age and enqueues it as unique work "arayan-esitle".
 * latestCallLogId separately reads the newest call-log row id.
 */
package app.calls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import com.telvatec.app.calls.CallSyncWorker;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;

/**
 * Arama senkronizasyonunu (CallSyncWorker) WorkManager'a kuran yardımcılar.
 */
public final class CallSyncHelper {
    public static final CallSyncHelper INSTANCE = new CallSyncHelper();

    /** Oturumu geçerli olan hesap; yoksa null. */
    public static String currentAccount(Context context) {
        app.upload.SessionTracker store = app.upload.SessionProvider.session(context);
        app.upload.SessionSnapshot session = store.currentState();

        String account = session.account;
        // An account is returned only when the session value is non-null and store.isCurrent accepts
        // the session.
        if (account == null || !store.isCurrent(session)) {
            return null;
        }
        return account;
    }

    /**
     * Arama kaydındaki en yüksek _id. İzin yoksa ya da okunamazsa null, kayıt boşsa 0.
     */
    public static Long latestCallLogId(Context context) {
        // Returns null without permission, which keeps "cannot read" apart from an empty log,
        // which yields 0.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Object result;
        try {
            // Only _id is projected and rows are sorted descending, so the first row holds the
            // highest id.
            Cursor cursor = context.getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, null, null, "_id DESC");
            if (cursor == null) {
                result = null;
            } else {
                try {
                    // If reading throws, closeFinally closes the cursor and rethrows, and the
                    // outer catch turns that into null.
                    result = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(cursor, th);
                    }
                }
                cursor.close();
            }
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (result instanceof kotlin.Result.Failure) {
            return null;
        }
        return (Long) result;
    }

    /**
     * Ayar açıksa senkronizasyonu kurar.
     */
    public void scheduleIfEnabled(Context context) {
        String account = currentAccount(context);
        if (account != null) {
            Context applicationContext = context.getApplicationContext();
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("hatip_arayan", 0);
            // Like the AssistStorage constructor, creates the "arayan" directory, even when the
            // flag turns out to be off.
            new File(applicationContext.getNoBackupFilesDir(), "arayan").mkdirs();

            if (sharedPreferences.getBoolean(AssistStorage.prefKey(account, "on"), false)) {
                // Mask 2 means no start delay; without bit 4 the directory max age stays 300000
                // ms, five minutes.
                enqueueSync(this, context, 300000, 2);
            }
        }
    }

    /**
     * Ayar açıksa rehberin senkronizasyon zamanını sıfırlayıp hemen senkronize eder.
     */
    public void syncNow(Context context) {
        String account = currentAccount(context);
        if (account != null) {
            AssistStorage storage = new AssistStorage(context);
            if (storage.isEnabled(account)) {
                // fetchedAt is reset before the request is enqueued, so the stored snapshot
                // already holds 0 when the undelayed job can start; the max age passed is 0.
                storage.resetFetchedAt(account);
                enqueueSync(this, context, 0L, 2);
            }
        }
    }

    /**
     * mask'in 2 biti başlangıç gecikmesini sıfırlar (yoksa 3 sn), 4 biti rehber
     * süresini 1 saate çeker.
     */
    public static void enqueueSync(CallSyncHelper helper, Context context, long directoryMaxAgeMs, int mask) {
        // Mask 2 gives delay 0 and keeps directoryMaxAgeMs. Mask 0 gives a 3000 ms delay. Mask 6
        // gives delay 0 and forces the age to 3600000 ms, one hour, whatever was passed.
        long delay = (mask & 2) != 0 ? 0L : 3000L;
        if ((mask & 4) != 0) {
            directoryMaxAgeMs = 3600000;
        }
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(CallSyncWorker.class);
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        r5.g_2.e("timeUnit", timeUnit);

        requestBuilder.setInitialDelay(delay, timeUnit);
        // Rejects a delay that would overflow when added to the current time; the delays used
        // here, 0 and 3000 ms, pass.
        if (Long.MAX_VALUE - System.currentTimeMillis() <= timeUnit.toMillis(delay)) {
            throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
        }
        Long boxed = Long.valueOf(directoryMaxAgeMs);
        // The worker receives the age as a long under the input key "rehber_en_cok_ms".
        kotlin.Pair[] pairs = {new kotlin.Pair("rehber_en_cok_ms", boxed)};
        Data.Builder builder = new Data.Builder();
        kotlin.Pair pair = pairs[0];
        builder.put((String) pair.getFirst(), pair.getSecond());
        Data data = builder.build();
        requestBuilder.setInputData(data);
        OneTimeWorkRequest request = requestBuilder.build();
        try {
            Context applicationContext = context.getApplicationContext();
            r5.g_2.d("getApplicationContext(...)", applicationContext);
            // REPLACE cancels any pending or running work with this name and queues the new
            // request in its place.
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("arayan-esitle", ExistingWorkPolicy.REPLACE, request);
        } catch (Throwable th) {
            // Failures from getting WorkManager or enqueueing are caught and discarded, so callers
            // see no error from them.
            ResultKt.createFailure(th);
        }
    }
}
