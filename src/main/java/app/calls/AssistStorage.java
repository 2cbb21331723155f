/*
 * Persists per-account caller-reminder data in two places: an on flag in the "hatip_arayan"
 * preferences, and two JSON files under the no-backup "arayan" directory, a directory snapshot
 * ("rehber") and a call-log queue ("kuyruk"). File names and the keys built by prefKey start with
 * a 20-character prefix taken from a SHA-256 hash of the account. Reads turn a missing or
 * unreadable file into null or an empty list, and file writes go through writeAtomically. The
 * queue's read-merge-write runs while holding this object's monitor.
 */
package app.calls;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import app.util.TextFunctions;

import assist.CallLogEntry;
import assist.CardSlot;

/**
 * Arayan Hatırlatıcı verisinin disk karşılığı: ayarlar SharedPreferences'ta, rehber ve
 * kuyruk ise yedeklenmeyen dizindeki JSON dosyalarında tutulur.
 */
public final class AssistStorage {
    public final SharedPreferences prefs;
    public final File dir;

    public AssistStorage(Context context) {
        r5.g_2.e("context", context);
        Context appContext = context.getApplicationContext();

        // CallSyncHelper.scheduleIfEnabled opens the same preference file by name, so both must
        // keep using "hatip_arayan".
        this.prefs = appContext.getSharedPreferences("hatip_arayan", Context.MODE_PRIVATE);

        File dir = new File(appContext.getNoBackupFilesDir(), "arayan");
        // The result of mkdirs is ignored; it is false both when creation fails and when the
        // directory already exists.
        dir.mkdirs();

        this.dir = dir;
    }

    /**
     * Verilen hesabın Arayan Hatırlatıcı'sının açık olup olmadığı.
     */
    public final boolean isEnabled(String account) {
        r5.g_2.e("account", account);
        // Reads key "<prefix>.on" with default false, so an account with no stored flag counts as
        // off.
        return this.prefs.getBoolean(prefKey(account, "on"), false);
    }

    /**
     * Rehberin son senkronizasyon zamanını sıfırlar (etag dokunulmaz).
     */
    public final synchronized void resetFetchedAt(String account) {
        DirectorySnapshot sonuc = loadDirectory(account);
        if (sonuc == null) return;

        DirectorySnapshot directory = sonuc;
        // A snapshot whose fetchedAt is already 0 is not rewritten; otherwise entries, etag and
        // permissions are carried over and only fetchedAt becomes 0.
        DirectorySnapshot toReset = (directory.fetchedAt != 0) ? directory : null;
        if (toReset != null) {
            saveDirectory(account, new DirectorySnapshot(toReset.entries, 0L, toReset.etag, toReset.permissions));
        }
    }

    public final File fileFor(String account, String kind) {
        // For example, kind "rehber" gives "<20-char prefix>.rehber.json", and the same account
        // and kind map to the same file each time.
        String fileName = hashAccount(account) + "." + kind + ".json";

        File dir = this.dir;
        return new File(dir, fileName);
    }

    /** Rehber dosyasını okur; dosya yoksa ya da okunamazsa null. */
    public final DirectorySnapshot loadDirectory(final String account) {
        r5.g_2.e("account", account);

        Object obj = null;
        try {
            File f = fileFor(account, "rehber");
            // A missing path or a directory leaves obj null, which is returned as null rather than
            // raising an error.
            if (!f.isFile()) {
                f = null;
            }
            if (f != null) {
                String json = FilesKt.readText(f, StandardCharsets.UTF_8);

                obj = DirectoryJson.parse(null, json, null);
            }
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }

        // Any throwable from reading or parsing ends as null, so callers cannot tell a corrupt
        // file from an absent one.
        if (obj instanceof kotlin.Result.Failure) {
            obj = null;
        }
        return (DirectorySnapshot) obj;
    }

    /** Kuyruk dosyasını okur; dosya yoksa ya da okunamazsa boş liste. */
    public final synchronized List loadQueue(String account) {
        r5.g_2.e("account", account);

        v5.a_2 indices;
        ArrayList arrayList;
        Object obj;
        try {
            File file = fileFor(account, "kuyruk");

            if (!file.isFile()) {
                obj = CollectionsKt.emptyList();
            } else {
                String text = FilesKt.readText(file, StandardCharsets.UTF_8);

                // Each element must hold the strings device_event_id, phone and outcome and the
                // long occurred_at. One malformed element throws, and the catch below then
                // discards the whole queue, not just that element.
                JSONArray array = new JSONArray(text);
                indices = b3.a_2.A(0, array.length());
                arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                v5.b_2 it = (v5.b_2) indices.iterator();
                while (it.d) {
                    JSONObject o = array.getJSONObject(it.nextInt());
                    r5.g_2.d("getJSONObject(...)", o);
                    String string = o.getString("device_event_id");
                    r5.g_2.d("getString(...)", string);
                    String string2 = o.getString("phone");
                    r5.g_2.d("getString(...)", string2);
                    String string3 = o.getString("outcome");
                    r5.g_2.d("getString(...)", string3);
                    CallLogEntry callLogEntry = new CallLogEntry(
                            o.getLong("occurred_at"),
                            string,
                            string2,
                            string3);

                    arrayList.add(callLogEntry);
                }

                obj = arrayList;
            }
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }

        if (obj instanceof kotlin.Result.Failure) {
            obj = CollectionsKt.emptyList();
        }

        return (List) obj;
    }

    public final void saveDirectory(String account, DirectorySnapshot snapshot) {
        try {
            r5.g_2.e("account", account);
            File file = fileFor(account, "rehber");

            DirectoryPermissions can = snapshot.permissions;
            JSONArray jSONArray = new JSONArray();

            Map<?, ?> entries = snapshot.entries;
            for (Map.Entry<?, ?> entry : entries.entrySet()) {
                CallerInfo value = (CallerInfo) entry.getValue();
                // A null name, order number or status label is written as JSON null, so each entry
                // keeps all five keys.
                jSONArray.put(new JSONObject().put("key", (String) entry.getKey()).put("name", value.name != null ? value.name : JSONObject.NULL).put("count", value.count).put("order_no", value.orderNo != null ? value.orderNo : JSONObject.NULL).put("status_label", value.statusLabel != null ? value.statusLabel : JSONObject.NULL));
            }

            JSONObject jSONObject = new JSONObject().put("fetched_at", snapshot.fetchedAt);

            String eTag = snapshot.etag;
            // The file holds fetched_at, etag (JSON null when absent), the entries array, and a
            // can object with the customer and order permissions.
            String text = jSONObject.put("etag", eTag != null ? eTag : JSONObject.NULL).put("entries", jSONArray).put("can", new JSONObject().put("customer", can.customer).put("order", can.order)).toString();

            r5.g_2.d("toString(...)", text);
            writeAtomically(file, text);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** Kuyruğu yazar; liste boşsa dosyayı siler. */
    public final void saveQueue(String account, List queue) {
        File file = fileFor(account, "kuyruk");

        boolean isEmpty = queue.isEmpty();
        // An empty queue leaves no file, and loadQueue returns an empty list for a missing file,
        // so the two stay consistent.
        if (isEmpty) {
            file.delete();
            return;
        }

        JSONArray array = new JSONArray();

        for (Iterator iterator = queue.iterator(); iterator.hasNext(); ) {
            array.put(((CallLogEntry) iterator.next()).toJson());
        }

        String text = array.toString();
        r5.g_2.d("toString(...)", text);
        writeAtomically(file, text);
    }

    /**
     * Gelen kayıtları kuyruğa ekler: aynı cihaz olay kimliğinde sonuncusu kalır,
     * yedi günden eski kayıtlar atılır.
     */
    public static final void mergeQueue(final AssistStorage storage, final String account, final List incoming) {
        final long now = System.currentTimeMillis();

        // Locks the same monitor as the synchronized loadQueue and resetFetchedAt, so two merges
        // on one instance cannot interleave between the read and the write.
        synchronized (storage) {
            r5.g_2.e("account", account);
            LinkedHashMap linkedHashMap = new LinkedHashMap();

            // Stored entries come first and incoming ones after, so for a repeated device event id
            // the incoming entry wins.
            List merged = CollectionsKt.plus(storage.loadQueue(account), incoming);

            for (Iterator iterator = merged.iterator(); iterator.hasNext(); ) {
                CallLogEntry callLogEntry = (CallLogEntry) iterator.next();
                // 604800000 ms is seven days. The test is strict, so an entry exactly seven days
                // old is dropped.
                if (callLogEntry.occurredAt > now - 604800000) {
                    // Putting an existing key replaces its value but keeps its first position:
                    // stored [A at t1] plus incoming [A at t2, B] gives [A at t2, B].
                    linkedHashMap.put(callLogEntry.deviceEventId, callLogEntry);
                }
            }

            Collection<CallLogEntry> values = linkedHashMap.values();
            r5.g_2.d("<get-values>(...)", values);

            // If every entry has expired, the list is empty and saveQueue deletes the file.
            storage.saveQueue(account, CollectionsKt.toList(values));
        }
    }

    /** Hesabın SHA-256 özetinden kısaltılmış bir anahtar üretir. */
    public static final String hashAccount(String text) {
        try {
            r5.g_2.e("s", text);
            // The checked exception getInstance may throw is rethrown through sneakyThrow instead
            // of being declared.
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            r5.g_2.d("getBytes(...)", bytes);
            byte[] digest = instance.digest(bytes);
            r5.g_2.d("digest(...)", digest);
            // The result of e5.j_2.N on the digest is cut to its first 20 characters.
            return StringsKt.take(e5.j_2.N(digest, "", new TextFunctions(7), 30), 20);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** Kartın bulunduğu yerin ayar anahtarı. */
    public static final String locationKey(CardSlot konum) {
        // Locale.ROOT keeps the lowercasing independent of the device language; under a Turkish
        // locale "I" would become a dotless i and change the key. A constant named BACK would give
        // kart_yeri_back.
        String lowerCase = konum.name().toLowerCase(Locale.ROOT);
        r5.g_2.d("toLowerCase(...)", lowerCase);
        return "kart_yeri_".concat(lowerCase);
    }

    /** Önce ".tmp" dosyasına yazar, sonra asıl dosyanın yerine taşır. */
    public static final void writeAtomically(File file, String contents) {
        try {
            // The temporary file sits in the same directory as the target, so the rename stays
            // within one file system.
            File tmpFile = new File(file.getParentFile(), file.getName() + ".tmp");
            Charset charset = StandardCharsets.UTF_8;
            r5.g_2.e("charset", charset);
            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);

            // On a write failure, closeFinally closes the stream and the original throwable
            // propagates. On success, the stream is closed before the rename.
            try {
                fileOutputStream.write(contents.getBytes(charset));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(fileOutputStream, th);
                }
            }
            fileOutputStream.close();

            boolean renameTo = tmpFile.renameTo(file);
            // If renameTo cannot replace the existing target, the target is deleted and the rename
            // is tried once more.
            if (!renameTo) {
                file.delete();
                tmpFile.renameTo(file);
            }

        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** prefKey under the name the plug-in calls it by. */
    public static final String key(String account, String suffix) {
        return prefKey(account, suffix);
    }

    public static final String prefKey(String account, String suffix) {
        // For suffix "on" this gives "<20-char prefix>.on", the flag key read by isEnabled and by
        // CallSyncHelper.
        return hashAccount(account) + "." + suffix;
    }

    /** Denetlenen istisnaları sarmadan yeniden fırlatır. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(th); the method
        // never returns.
        throw (T) thrown;
    }
}
