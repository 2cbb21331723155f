/*
 * Persists each account's pending question record and decline history in private SharedPreferences
 * under hashed keys, and turns call-state events into question prompts or customer actions. kind
 * fixes what target holds: the preferences for 0, which serve the storage methods; a CallHost for
 * 1, which runs the question flow and stores through host.promptManager; and a CallbackController
 * for 2. In role 1, ordinal 0 records the number, ordinal 1 screens the call and may post a new
 * ASKED record, and ordinal 2 resets CallRuntime.callInfo and, after a call-log check, posts a
 * NOTIFIED copy. The static LOCK serializes pending-record access and history pruning across
 * instances.
 */
package app.calls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.util.TextFunctions;
import androidx.core.content.ContextCompat;
import kotlin.NoWhenBranchMatchedException;
import contacts.ContactCheck;
import kotlin.Result.Failure;
import host.CallHost;
import result.ResultUtil;
import jvmsupport.Intrinsics;
import kotlin.io.CloseableKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import assist.PhoneFormatter;
import assist.PromptStoreAction;
import calling.CallRuntime;
import calling.CallState;

/**
 * Arayan soru kayıtlarını saklar ve arama olaylarını işler; {@code kind} hangi rolde çalıştığını belirler.
 */
public final class PromptManager {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; a pending record at least this old counts as expired
     * and is never notified or returned.
     */
    private static final long PENDING_MAX_AGE_MS = 24 * 60 * 60 * 1000L;

    /**
     * Static, so every instance shares one monitor; it guards reading and removing the pending
     * record and the whole load-prune-save of history.
     */
    public static final Object LOCK = new Object();
    /**
     * Storage methods need kind 0, currentPending and the question branch of handleEvent need kind
     * 1, and handleEvent's other branch needs a CallbackController target.
     */
    public final int kind;
    public final Object target;
    /** The same object as target, under the name the callers read it by. */
    public final Object prefs;

    /**
     * Kind 0: target and prefs both hold the SharedPreferences opened through the application
     * context in private mode; the context itself is not kept.
     */
    public PromptManager(Context context) {
        kind = 0;
        target = context.getApplicationContext().getSharedPreferences("hatip_arayan_soru", Context.MODE_PRIVATE);
        prefs = target;
    }

    /** Hesabın SHA-256 özetinden tercih anahtarı üretir. */
    public static String keyFor(String account, String suffix) {
        // The 32 SHA-256 bytes of the UTF-8 account go to e5.j_2.N with an empty separator,
        // TextFunctions(7) and 30; the first 20 characters, a dot and the suffix form the key,
        // e.g. suffix bekleyen for the pending record and hafiza for the history.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] byteArray = account.getBytes(StandardCharsets.UTF_8);
            byte[] digestBytes = digest.digest(byteArray);
            return StringsKt.take(e5.j_2.N(digestBytes, "", new TextFunctions(7), 30), 20) + "." + suffix;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Hesap + numaranın son 10 hanesinden anahtar; 7 haneden kısa numarada null. */
    public static String numberKey(String account, String number) {
        try {
            StringBuilder builder = new StringBuilder();
            int length = number.length();
            for (int i = 0; i < length; i++) {
                char ch = number.charAt(i);
                // ':' is the character right after '9', so this keeps exactly the ASCII digits 0
                // to 9.
                if ('0' <= ch && ch < ':') {
                    builder.append(ch);
                }
            }
            String digits = builder.toString();
            String tail;
            // Example: '+90 (532) 123-45-67' gives digits 905321234567 and tail 5321234567, while
            // '12-34' gives only 4 digits, so there is no key and null is returned.
            if (digits.length() < 7) {
                tail = null;
            } else {
                tail = StringsKt.takeLast(digits, 10);
            }
            if (tail != null) {
                // Hashing the account with the tail gives the same number a different key per
                // account; numbers sharing their last 10 digits, with or without a country code,
                // get one key, cut to 24 characters.
                String norm = account + "|" + tail;
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] byteArray = norm.getBytes(StandardCharsets.UTF_8);
                byte[] digestBytes = digest.digest(byteArray);
                return StringsKt.take(e5.j_2.N(digestBytes, "", new TextFunctions(7), 30), 24);
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Hesabın bekleyen kaydını siler. */
    public void removePending(String account) {
        // Held under LOCK so it cannot interleave with loadPending; apply() changes the in-memory
        // preferences at once and writes to disk later.
        synchronized (LOCK) {
            ((SharedPreferences) target).edit().remove(keyFor(account, "bekleyen")).apply();
        }
    }

    /** Süresi dolan kayıtları atar; liste değiştiyse kaydeder. */
    public DeclineHistory pruneHistory(String account, long nowMs) {
        DeclineHistory pruned;
        // The lock spans load, prune and save, so two callers cannot both prune the same stale
        // copy and overwrite each other's result.
        synchronized (LOCK) {
            DeclineHistory history = loadHistory(account);
            pruned = history.pruneExpired(nowMs);
            // Only a change in entry count triggers a save, so a call with nothing expired writes
            // nothing.
            if (pruned.declines.size() != history.declines.size()) {
                saveHistory(account, pruned);
            }
        }
        return pruned;
    }

    /** Olay işle: RINGING = numarayı not et; OFFHOOK = soruyu hazırla; IDLE = durumu temizle ve bekleyeni ilerlet. */
    public void handleEvent(CallState event, String incomingNumber) {
        // Every throwable, checked ones included, leaves through rethrow unchanged; the
        // InterruptedException that Thread.sleep can throw in the ordinal-2 path is one such case.
        // This runs on the caller's thread and may block there while polling the call log.
        try {
            String number = incomingNumber;
            // Kind 1 runs the question flow against a CallHost; every other kind falls to the
            // controller branch.
            switch (this.kind) {
                case 1:
                    {
                        CallHost host = (CallHost) target;
                        Context context = host.context;
                        PromptManager prompts = host.promptManager;
                        // Ordinal 0 is handled at the bottom, 1 screens the call, 2 resets state
                        // and resolves the pending record, and any other ordinal throws
                        // NoWhenBranchMatchedException.
                        int ordinal = event.ordinal();
                        if (ordinal != 0) {
                            CallDirection outgoing = CallDirection.OUTGOING;
                            AskStage asked = AskStage.ASKED;
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                // isCustomer is read into wasInCall before the reset clears it, so
                                // setInCall(false) runs only when ordinal 1 had set the flag and
                                // called setInCall(true).
                                CallScreenHub.post(new CallBarStep(3));
                                CallInfo state = CallRuntime.callInfo;
                                boolean wasInCall = state.isCustomer;
                                state.phoneNumber = null;
                                state.contactName = null;
                                state.isCustomer = false;
                                state.handled = false;
                                state.isCallback = false;
                                if (wasInCall) {
                                    CallHost.setInCall(false);
                                }
                                // With no current account there is no pending record to look up.
                                String account = host.currentAccount();
                                if (account != null) {
                                    AskPending pending = prompts.loadPending(account);
                                    if (pending != null) {
                                        long at = pending.timestamp;
                                        // Example: a record stamped 25 hours ago is 90,000,000 ms
                                        // old, past 86,400,000, so it goes to PromptStoreAction
                                        // kind 2 on the host and is not notified.
                                        if (System.currentTimeMillis() - at >= PENDING_MAX_AGE_MS) {
                                            host.post(new PromptStoreAction(this, account, 2));
                                        } else if (pending.stage == asked) {
                                            // Leaving this labelled block through break answered
                                            // means the outgoing call had a positive duration, so
                                            // the record is notified; every other way out of the
                                            // outgoing path discards the record and returns.
                                            answered: {
                                                // INCOMING records skip the call-log check and go
                                                // straight to notification.
                                                if (pending.direction == outgoing) {
                                                    String pendingNumber = pending.number;
                                                    StringBuilder builder = new StringBuilder();
                                                    int length = pendingNumber.length();
                                                    for (int i = 0; i < length; i++) {
                                                        char ch = pendingNumber.charAt(i);
                                                        if ('0' <= ch && ch < ':') {
                                                            builder.append(ch);
                                                        }
                                                    }
                                                    String digits = builder.toString();
                                                    String tail;
                                                    if (digits.length() < 7) {
                                                        tail = null;
                                                    } else {
                                                        tail = StringsKt.takeLast(digits, 10);
                                                    }
                                                    // A stored number with fewer than 7 digits has no
                                                    // tail to match, so no query runs and the record is
                                                    // discarded.
                                                    if (tail != null) {
                                                        // Giden aramanın süresini çağrı günlüğünde arar; kayıt gecikebildiği için birkaç kez dener.
                                                        for (int attempt = 0; attempt < 8; attempt++) {
                                                            Object found;
                                                            try {
                                                                // Reads only outgoing calls (CallLog type 2) logged
                                                                // from one minute before the record's timestamp,
                                                                // highest _id first; e.g. at = 1,000,000 gives date
                                                                // >= 940000.
                                                                Cursor cursor = context.getContentResolver()
                                                                        .query(CallLog.Calls.CONTENT_URI,
                                                                        new String[]{"number", "duration"},
                                                                        "type = 2 AND date >= ?",
                                                                        new String[]{String.valueOf(at - 60000L)},
                                                                        "_id DESC");
                                                                found = null;
                                                                if (cursor != null) {
                                                                    try {
                                                                        // The scan stops at the first row whose 10-digit
                                                                        // tail equals the stored tail, so the newest
                                                                        // matching call decides the duration.
                                                                        while (found == null && cursor.moveToNext()) {
                                                                            String logged = cursor.getString(0);
                                                                            // A null logged number is read as empty; its tail is
                                                                            // then null and never equals the non-null stored
                                                                            // tail.
                                                                            if (logged == null) {
                                                                                logged = "";
                                                                            }
                                                                            StringBuilder loggedBuilder = new StringBuilder();
                                                                            int loggedLength = logged.length();
                                                                            for (int j = 0; j < loggedLength; j++) {
                                                                                char ch = logged.charAt(j);
                                                                                if ('0' <= ch && ch < ':') {
                                                                                    loggedBuilder.append(ch);
                                                                                }
                                                                            }
                                                                            String loggedDigits = loggedBuilder.toString();
                                                                            if (Intrinsics.areEqual(loggedDigits.length() < 7 ? null
                                                                                    : StringsKt.takeLast(loggedDigits, 10), tail)) {
                                                                                found = cursor.getLong(1);
                                                                            }
                                                                        }
                                                                    } catch (Throwable readError) {
                                                                        // On a read error the cursor is closed with the
                                                                        // error attached and the error rethrown into the
                                                                        // outer catch below.
                                                                        CloseableKt.closeFinally(cursor, readError);
                                                                        throw readError;
                                                                    }
                                                                    cursor.close();
                                                                }
                                                            } catch (Throwable queryError) {
                                                                // A failed query or read becomes a failure value,
                                                                // which the next check turns into null, so it is
                                                                // retried like a missing row.
                                                                found = ResultUtil.failure(queryError);
                                                            }
                                                            if (found instanceof Failure) {
                                                                found = null;
                                                            }
                                                            Long duration = (Long) found;
                                                            if (duration != null) {
                                                                // A positive duration means the outgoing call
                                                                // connected, so the labelled block is left and the
                                                                // record is notified.
                                                                if (duration > 0L) {
                                                                    break answered;
                                                                }
                                                                // A matching row with a duration of 0 or less stops
                                                                // polling and falls through to discard.
                                                                break;
                                                            }
                                                            // No match yet: wait 500 ms and retry; 8 misses add
                                                            // up to 4,000 ms of sleep before the record is
                                                            // discarded.
                                                            Thread.sleep(500L);
                                                        }
                                                    }
                                                    // Reached for an outgoing record whose call did not
                                                    // connect, was never found in the log, or whose
                                                    // number was too short.
                                                    host.discardPending(account);
                                                    return;
                                                }
                                            }
                                            // A copy with stage NOTIFIED, built by AskPending.copy
                                            // with null and 95 as its other arguments, is posted
                                            // as NotificationTask kind 2; nothing is written to
                                            // the preferences here.
                                            AskPending notified = AskPending.copy(pending, AskStage.NOTIFIED, null, 95);
                                            host.post(new NotificationTask(this, notified, 2));
                                        }
                                    }
                                }
                            } else {
                                // Ordinal 1: isCustomer is set once per call together with
                                // setInCall(true), and ordinal 2 clears it again.
                                CallInfo state = CallRuntime.callInfo;
                                if (!state.isCustomer) {
                                    state.isCustomer = true;
                                    CallHost.setInCall(true);
                                }
                                // When ordinal 0 flagged a callback, the stored ASKED record is
                                // posted again as NotificationTask kind 1 instead of screening the
                                // call anew; the flag is cleared so this happens once.
                                if (state.isCallback) {
                                    state.isCallback = false;
                                    String account = host.currentAccount();
                                    if (account != null) {
                                        AskPending pending = prompts.loadPending(account);
                                        if (pending != null) {
                                            if (pending.stage != asked) {
                                                pending = null;
                                            }
                                            if (pending != null) {
                                                host.post(new NotificationTask(this, pending, 1));
                                            }
                                        }
                                    }
                                } else if (!state.handled) {
                                    // The number stored at ordinal 0 wins, then the number passed
                                    // in, then contactName; with none of them the method returns
                                    // and handled stays false.
                                    String incoming = state.phoneNumber;
                                    if (incoming == null) {
                                        if (incomingNumber == null) {
                                            number = state.contactName;
                                            if (number == null) {
                                                return;
                                            }
                                        }
                                    } else {
                                        number = incoming;
                                    }
                                    // handled is set before the account and permission checks, so
                                    // a call that is screened out is not screened again on a
                                    // repeated ordinal-1 event.
                                    state.handled = true;
                                    CallDirection direction;
                                    // A number stored at ordinal 0 marks the call INCOMING;
                                    // without one it counts as OUTGOING.
                                    if (incoming != null) {
                                        direction = CallDirection.INCOMING;
                                    } else {
                                        direction = outgoing;
                                    }
                                    String account = host.currentAccount();
                                    if (account != null) {
                                        AssistStorage directories = host.directories;
                                        DirectorySnapshot directory = directories.loadDirectory(account);
                                        long currentTimeMillis = System.currentTimeMillis();
                                        // Screening needs the account's enabled flag plus
                                        // READ_CALL_LOG and READ_PHONE_STATE; READ_CONTACTS is
                                        // checked apart and matters only for the late
                                        // NO_CONTACTS_PERMISSION test.
                                        boolean enabled = directories.isEnabled(account)
                                                && ContextCompat.checkSelfPermission(context, "android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED
                                                && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
                                        boolean canSave = directory != null && directory.permissions.customer;
                                        boolean contactsAllowed = ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
                                        // Both lookups are built up front but invoked only inside
                                        // the conditional chain below, after the cheaper tests
                                        // have passed.
                                        CallLogLookup callbackCheck = new CallLogLookup(host, currentTimeMillis);
                                        ContactCheck contactCheck = new ContactCheck(3, host);
                                        // The first failing test sets the reason, in this order:
                                        // DISABLED, NO_DIRECTORY, NO_NUMBER, CUSTOMER,
                                        // NOT_SAVEABLE, NO_PERMISSION, SKIPPED,
                                        // NO_CONTACTS_PERMISSION, NOT_CALLBACK, IN_CONTACTS; a
                                        // null reason means the caller is asked.
                                        CallScreeningResult reason;
                                        if (!enabled) {
                                            reason = CallScreeningResult.DISABLED;
                                        } else if (directory == null) {
                                            reason = CallScreeningResult.NO_DIRECTORY;
                                        } else {
                                            StringBuilder builder = new StringBuilder();
                                            int length = number.length();
                                            for (int i = 0; i < length; i++) {
                                                char ch = number.charAt(i);
                                                if ('0' <= ch && ch < ':') {
                                                    builder.append(ch);
                                                }
                                            }
                                            String digits = builder.toString();
                                            String tail;
                                            if (digits.length() < 7) {
                                                tail = null;
                                            } else {
                                                tail = StringsKt.takeLast(digits, 10);
                                            }
                                            // Fewer than 7 digits after stripping gives NO_NUMBER,
                                            // the same cutoff numberKey uses.
                                            if (tail == null) {
                                                reason = CallScreeningResult.NO_NUMBER;
                                            } else if (directory.find(number) != null) {
                                                reason = CallScreeningResult.CUSTOMER;
                                            } else if (PhoneFormatter.format(number) == null) {
                                                reason = CallScreeningResult.NOT_SAVEABLE;
                                            } else if (!canSave) {
                                                reason = CallScreeningResult.NO_PERMISSION;
                                            } else {
                                                // tail is non-null here, so the number has at least
                                                // 7 digits and numberKey returns a key; pruneHistory
                                                // prunes and saves the history before isSuppressed
                                                // is asked.
                                                String key = numberKey(account, number);
                                                reason = key != null && prompts.pruneHistory(account, currentTimeMillis).isSuppressed(key, currentTimeMillis)
                                                        ? CallScreeningResult.SKIPPED
                                                        : !contactsAllowed ? CallScreeningResult.NO_CONTACTS_PERMISSION
                                                        : direction == outgoing && !((Boolean) callbackCheck.invoke(tail)).booleanValue()
                                                        ? CallScreeningResult.NOT_CALLBACK
                                                        : ((Boolean) contactCheck.invoke(number)).booleanValue() ? CallScreeningResult.IN_CONTACTS : null;
                                            }
                                        }
                                        // Only a call that passes every test creates a record: the
                                        // chosen direction, the latest call-log id as floor or -1
                                        // when there is none, the current time, stage ASKED and no
                                        // draft, posted as NotificationTask kind 3.
                                        if (reason == null) {
                                            Long floor = CallSyncHelper.latestCallLogId(context);
                                            AskPending pending = new AskPending(account, number, direction,
                                                    floor != null ? floor.longValue() : -1L,
                                                    System.currentTimeMillis(), asked, null);
                                            host.post(new NotificationTask(this, pending, 3));
                                        }
                                    }
                                }
                            }
                        } else if (incomingNumber != null) {
                            CallInfo state = CallRuntime.callInfo;
                            // In this file isCustomer is set at ordinal 1 and cleared at ordinal
                            // 2; while it is set, a differing number flags a callback, and ordinal
                            // 1 then re-posts the pending record.
                            if (state.isCustomer) {
                                // Numbers are compared after PhoneNumberUtils.normalizeNumber, not by the
                                // 10-digit tail. The stored number falls back to contactName.
                                String normalized = PhoneNumberUtils.normalizeNumber(incomingNumber);
                                String incoming = state.phoneNumber;
                                // Example: '+90 532 123 45 67' normalizes to +905321234567 and
                                // '0532 123 45 67' to 05321234567, so these count as different and
                                // set isCallback even though their last 10 digits match.
                                if (!Intrinsics.areEqual(normalized, PhoneNumberUtils.normalizeNumber(incoming == null ? state.contactName : incoming))) {
                                    state.isCallback = true;
                                    CallScreenHub.post(new CallBarStep(3));
                                }
                            } else {
                                // Outside a call the number is kept, and ordinal 1 later reads it
                                // to pick INCOMING.
                                state.phoneNumber = incomingNumber;
                            }
                        }
                        return;
                    }
                default:
                    {
                        // Controller role: ordinal 1 and 2 only toggle setInCall, and onIdle runs
                        // only when there is a current account.
                        CallbackController controller = (CallbackController) target;
                        int ordinal = event.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                controller.setInCall(false);
                                if (controller.currentAccount() != null) {
                                    controller.onIdle();
                                }
                            } else {
                                controller.setInCall(true);
                            }
                        } else if (incomingNumber != null) {
                            // On ordinal 0 with a number, a directory match for an enabled account
                            // is posted as CustomerAction kind 1 if canShow allows; this role
                            // stores no number.
                            String account = controller.currentAccount();
                            if (account != null && controller.isEnabled(account)) {
                                DirectorySnapshot directory = controller.directory(account);
                                if (directory != null) {
                                    CallerInfo customer = directory.find(incomingNumber);
                                    if (customer != null && controller.canShow()) {
                                        controller.post(new CustomerAction(1, this, customer));
                                    }
                                }
                            }
                        }
                        return;
                    }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the pending record under LOCK from the JSON fields number, dir, floor, at, stage and
     * draft; dir and stage must be exact enum names. No stored string returns null, and so does
     * any parse error or unknown name, which leaves the stored string in place.
     */
    public AskPending loadPending(String account) {
        AskPending pending;
        synchronized (LOCK) {
            Object result;
            try {
                String json = ((SharedPreferences) target).getString(keyFor(account, "bekleyen"), null);
                if (json == null) {
                    result = null;
                } else {
                    JSONObject object = new JSONObject(json);
                    String number = object.getString("number");
                    String dir = object.getString("dir");
                    CallDirection direction = CallDirection.valueOf(dir);
                    long floor = object.getLong("floor");
                    long at = object.getLong("at");
                    String stageName = object.getString("stage");
                    AskStage stage = AskStage.valueOf(stageName);
                    String draft;
                    // isNull is true for both a missing key and a JSON null; otherwise optString
                    // is read and an empty string also becomes null, so draft is never empty.
                    if (!object.isNull("draft")) {
                        draft = object.optString("draft");
                        if (draft.length() <= 0) {
                            draft = null;
                        }
                    } else {
                        draft = null;
                    }
                    result = new AskPending(account, number, direction, floor, at, stage, draft);
                }
            } catch (Throwable thrown) {
                result = ResultUtil.failure(thrown);
            }
            // A failure from any parse step becomes null, the same result as having no record.
            pending = (AskPending) (!(result instanceof Failure) ? result : null);
        }
        return pending;
    }

    /** Reddetme geçmişini yükler; okunamazsa boş geçmiş döner. */
    public DeclineHistory loadHistory(String account) {
        // The stored JSON maps each number key to an object with n (int) and t (long), read into
        // DeclineRecord(n, t); LinkedHashMap keeps the order in which the keys were read. This
        // method takes no lock itself.
        Object result;
        try {
            String json = ((SharedPreferences) target).getString(keyFor(account, "hafiza"), null);
            if (json == null) {
                // No stored history gives the shared EMPTY instance.
                result = DeclineHistory.EMPTY;
            } else {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                Sequence<String> sequence = SequencesKt.asSequence(keys);
                Map map = new LinkedHashMap<>();
                for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
                    Object key = iterator.next();
                    JSONObject record = object.getJSONObject((String) key);
                    map.put(key, new DeclineRecord(record.getInt("n"), record.getLong("t")));
                }
                result = new DeclineHistory(map);
            }
        } catch (Throwable thrown) {
            result = ResultUtil.failure(thrown);
        }
        DeclineHistory empty = DeclineHistory.EMPTY;
        // An error in any single entry yields EMPTY for the whole history, not a partial map.
        return (DeclineHistory) (result instanceof Failure ? empty : result);
    }

    /**
     * Writes the inverse of loadHistory's format, each key mapped to n = declines and t = lastAt,
     * replacing the whole stored string; it takes no lock itself, so pruneHistory calls it while
     * holding LOCK. A JSONException from put is rethrown unchanged.
     */
    public void saveHistory(String account, DeclineHistory history) {
        try {
            JSONObject o = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) history.declines.entrySet()) {
                String key = (String) entry.getKey();
                DeclineRecord record = (DeclineRecord) entry.getValue();
                o.put(key, new JSONObject().put("n", record.declines).put("t", record.lastAt));
            }
            ((SharedPreferences) target).edit().putString(keyFor(account, "hafiza"), o.toString()).apply();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** 24 saatten eski bekleyeni atar; yalnızca FORM aşamasındaki kaydı döndürür. */
    public AskPending currentPending() {
        // Needs the CallHost role and stores through host.promptManager. Example: a FORM record
        // stamped 2 hours ago is returned; one stamped 24 hours ago or earlier goes to
        // PromptStoreAction kind 1 and null is returned; a record at any other stage gives null.
        CallHost host = (CallHost) target;
        String account = host.currentAccount();
        if (account != null) {
            AskPending pending = host.promptManager.loadPending(account);
            if (pending != null) {
                if (System.currentTimeMillis() - pending.timestamp >= PENDING_MAX_AGE_MS) {
                    host.post(new PromptStoreAction(this, account, 1));
                    return null;
                }
                if (pending.stage == AskStage.FORM) {
                    return pending;
                }
            }
        }
        return null;
    }

    /**
     * Question-flow role: the host supplies the context, the current account, the storage
     * instance, the directories and post().
     */
    public PromptManager(CallHost host) {
        this.kind = 1;
        CallInfo state = CallRuntime.callInfo;
        target = host;
        prefs = host;
    }

    /**
     * Controller role, served by the non-1 branch of handleEvent.
     */
    public PromptManager(CallbackController controller) {
        kind = 2;
        target = controller;
        prefs = controller;
    }

    /**
     * T is erased at runtime, so the cast does nothing and the original throwable is thrown as is,
     * checked ones too, with no throws clause needed; the RuntimeException return type only lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
