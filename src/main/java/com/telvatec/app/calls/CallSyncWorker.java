/*
 * A WorkManager worker that runs the whole sync in one pass under a class-wide lock. It checks the
 * session and the per-account switch, refreshes the directory when stale, scans new call-log rows
 * into the queue, and then posts the queue. The steps depend on each other in that order: the
 * directory filters the scan, and the scan fills what upload sends. State lives in AssistStorage
 * as the saved directory snapshot, the queue, and per-account preference keys for the watermark
 * and the last sync time. Any IOException or JSONException becomes Result.retry, and everything
 * saved before the failure stays saved.
 */
package com.telvatec.app.calls;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.calls.AssistStorage;
import app.calls.DirectoryJson;
import app.calls.DirectorySnapshot;
import app.core.Endpoints;
import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;

import assist.CallLogEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls sync ("arayan-esitle" and "arayan-esitle-periyodik") for the signed-in account with
 * assistance on: refreshes the customer directory (rehber) when older than rehber_en_cok_ms,
 * keeping its etag; queues the outcomes of directory customers' calls newer than the call-log
 * watermark (wm); uploads the kuyruk queue; records the sync time. A network failure retries.
 */
public final class CallSyncWorker extends Worker {
    /** Directory age allowed when the request names none (the periodic sync). */
    private static final long DEFAULT_MAX_AGE_MS = 3600000L;

    public CallSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The periodic and the one-time sync can run at once; they write the same files, so one runs at a time.
        synchronized (CallSyncWorker.class) {
            return sync();
        }
    }

    private Result sync() {
        Context context = getApplicationContext();
        SessionTracker tracker = SessionProvider.session(context);
        SessionSnapshot session = tracker.currentState();
        // No account, or a snapshot the tracker no longer reports as current, returns success so
        // that WorkManager does not retry a sync with nobody to run for.
        if (session.account == null || !tracker.isCurrent(session)) {
            return Result.success();
        }
        String account = session.account;
        AssistStorage store = new AssistStorage(context);
        // When assistance is off for this account, the run also counts as a success, not a retry.
        if (!store.isEnabled(account)) {
            return Result.success();
        }
        // The one-time sync can pass its own limit. With the default and fetchedAt 1000, a run at
        // now 3601000 has age 3600000 >= 3600000 and fetches. A limit of 0 makes every run fetch
        // unless the clock has moved back.
        long maxAge = getInputData().getLong("rehber_en_cok_ms", DEFAULT_MAX_AGE_MS);
        String base = Endpoints.apiBase(context);
        try {
            DirectorySnapshot directory = store.loadDirectory(account);
            long now = System.currentTimeMillis();
            if (directory == null || now - directory.fetchedAt >= maxAge) {
                // The old snapshot is passed so a 304 can reuse its entries and etag.
                // fetchDirectory either returns a snapshot or throws.
                directory = fetchDirectory(base, session.deviceId, store, account, directory, now);
            }
            if (directory != null) {
                queueCallOutcomes(context, store, account, directory);
            }
            // Upload runs even when nothing new was queued, so entries left by an earlier failed
            // post are sent again here.
            upload(base, session.deviceId, store, account);
        } catch (IOException | JSONException e) {
            return Result.retry();
        }
        // Only a run that got through every step records the sync time, because the retry path
        // returns before this line.
        store.prefs.edit().putLong(AssistStorage.prefKey(account, "sync"), System.currentTimeMillis()).apply();
        return Result.success();
    }

    /** GET /calls/directory with If-None-Match; 304 keeps the entries and only renews fetchedAt. */
    private static DirectorySnapshot fetchDirectory(String base, String token, AssistStorage store, String account,
            DirectorySnapshot old, long now) throws IOException, JSONException {
        // The session's deviceId goes out as the bearer token.
        HttpURLConnection conn = open(base + "/calls/directory", token);
        try {
            if (old != null && old.etag != null) {
                conn.setRequestProperty("If-None-Match", old.etag);
            }
            int code = conn.getResponseCode();
            DirectorySnapshot fresh;
            // A 304 with no old snapshot has nothing to reuse, so it falls through to the error
            // branch and throws.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && old != null) {
                fresh = new DirectorySnapshot(old.entries, now, old.etag, old.permissions);
            } else if (code / 100 == 2) {
                DirectorySnapshot read = DirectoryJson.parse(null, readBody(conn.getInputStream()), null);
                // The response header takes precedence; the etag parsed from the body is only the
                // fallback.
                String etag = conn.getHeaderField("ETag");
                fresh = new DirectorySnapshot(read.entries, now, etag != null ? etag : read.etag, read.permissions);
            } else {
                throw new IOException("HTTP " + code);
            }
            // The snapshot is saved even after a 304, so the next run sees the renewed fetchedAt
            // and does not fetch again at once.
            store.saveDirectory(account, fresh);
            return fresh;
        } finally {
            // The connection is released on every path, including the thrown HTTP error.
            conn.disconnect();
        }
    }

    /**
     * Answered, missed and rejected calls above the watermark from numbers in the directory join
     * the queue as "cl:<id>:<date>"; the watermark moves to the newest row read.
     */
    private static void queueCallOutcomes(Context context, AssistStorage store, String account, DirectorySnapshot directory) {
        String wmKey = AssistStorage.prefKey(account, "wm");
        // This method only moves an existing watermark and never creates one, so with no stored wm
        // no history is queued. A missing READ_CALL_LOG permission also skips the scan without an
        // error.
        if (!store.prefs.contains(wmKey)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        long wm = store.prefs.getLong(wmKey, 0L);
        long newest = wm;
        List<CallLogEntry> found = new ArrayList<>();
        // The watermark is a call-log _ID, not a time. With wm 120, rows 121, 122 and so on are
        // read in ascending order.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE},
                CallLog.Calls._ID + " > ?", new String[] {String.valueOf(wm)}, CallLog.Calls._ID + " ASC")) {
            // query may return null; then nothing is read and the watermark stays where it was.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String number = cursor.getString(1);
                int type = cursor.getInt(2);
                long date = cursor.getLong(3);
                // Every row read advances the watermark, matched or not, so outgoing calls and
                // unknown numbers are not scanned again.
                newest = Math.max(newest, id);
                // INCOMING_TYPE is read as answered. Outgoing and all other types give null and
                // are never queued.
                String outcome = type == CallLog.Calls.INCOMING_TYPE ? "answered"
                        : type == CallLog.Calls.MISSED_TYPE ? "missed"
                        : type == CallLog.Calls.REJECTED_TYPE ? "rejected" : null;
                if (outcome != null && directory.find(number) != null) {
                    // The event id joins the row id and date: id 121 with date 5000 gives
                    // cl:121:5000. upload later removes sent entries by this id.
                    found.add(new CallLogEntry(date, "cl:" + id + ":" + date, number, outcome));
                }
            }
        }
        if (!found.isEmpty()) {
            // Entries are queued before the watermark is saved. If the process dies between the
            // two steps, the next run reads these rows again instead of losing them.
            AssistStorage.mergeQueue(store, account, found);
        }
        // The watermark is written only when a higher _ID was seen.
        if (newest != wm) {
            store.prefs.edit().putLong(wmKey, newest).apply();
        }
    }

    /** POST /calls/events with the queue; the sent entries leave the queue once accepted. */
    private static void upload(String base, String token, AssistStorage store, String account) throws IOException {
        // The queue is read once to build the request body.
        List queue = store.loadQueue(account);
        if (queue.isEmpty()) {
            return;
        }
        JSONArray events = new JSONArray();
        // sent holds exactly the deviceEventIds in this request, so only these are removed once
        // the server accepts them.
        Set<String> sent = new HashSet<>();
        for (Object o : queue) {
            CallLogEntry entry = (CallLogEntry) o;
            events.put(entry.toJson());
            sent.add(entry.deviceEventId);
        }
        HttpURLConnection conn = open(base + "/calls/events", token);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] body;
            try {
                body = new JSONObject().put("events", events).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                // The exception is wrapped so that IOException is the method's only checked
                // failure, which sync turns into a retry.
                throw new IOException(e);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            // A non-2xx status, for example 500, throws before the queue is touched, so every
            // entry stays for the next try.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
        } finally {
            conn.disconnect();
        }
        // The queue is reloaded and filtered, not replaced by the first read, so entries stored
        // after that read are kept. Holding the store lock makes the read, filter and save one
        // step against other code that synchronizes on the same store.
        synchronized (store) {
            List<CallLogEntry> left = new ArrayList<>();
            for (Object o : store.loadQueue(account)) {
                if (!sent.contains(((CallLogEntry) o).deviceEventId)) {
                    left.add((CallLogEntry) o);
                }
            }
            store.saveQueue(account, left);
        }
    }

    private static HttpURLConnection open(String url, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both connect and each read time out after 15 s. A timeout throws SocketTimeoutException,
        // which is an IOException, so the sync retries.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("Accept", "application/json");
        if (token != null) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        return conn;
    }

    private static String readBody(InputStream in) throws IOException {
        // try-with-resources closes the response stream even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Bytes are decoded only after the whole body is collected, so a UTF-8 character split
            // across two 8192-byte reads is not broken.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
