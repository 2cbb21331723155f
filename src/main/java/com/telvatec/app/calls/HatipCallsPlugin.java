/*
 * A Capacitor plugin that lets the web app switch a per-account call assistant on and off, walk
 * the user through call-log, phone-state and notification permissions, and read a status map. It
 * also hands a pending caller prompt to a customer form and saves or finishes that form. Most
 * methods queue their work on the single-thread executor `io`, so the bridge method returns at
 * once and the bodies run one at a time in submission order. The static `run*` entry points
 * forward to private bodies. Nearly every body first takes the account from the current session
 * snapshot and skips account-specific work when there is none. `load` registers the in-call
 * listener, and `handleOnDestroy` removes it and shuts the executor down.
 */
package com.telvatec.app.calls;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.TelecomManager;

import app.calls.AskPending;
import app.calls.AskStage;
import app.calls.AssistStorage;
import app.calls.CallCardManager;
import assist.CallLogEntry;
import app.calls.CallLogRow;
import assist.CallStateHolder;
import app.calls.CallSyncHelper;
import assist.CardSlot;
import app.calls.CallerInfo;
import app.calls.DeclineHistory;
import app.calls.DirectorySnapshot;
import app.calls.PhoneKey;
import app.calls.CallRecordTask;
import app.calls.HatipCallsTask;
import assist.MainThread;
import assist.NamedThreadFactory;
import assist.PhoneFormatter;
import app.calls.PluginCallDispatcher;
import app.calls.PromptManager;
import assist.PromptStoreAction;
import app.calls.DeferredAction;
import assist.SessionInitAction;

import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import androidx.activity.result.ActivityResult;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.telvatec.notify.ManufacturerDetector;

import app.sms.session.SessionStore;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import keyed.KeyedStore;

import lambdas.InCallListenerFn;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import app.hatip.core.IsoDateTime;

/**
 * The aliases declared here are the strings later passed to getPermissionState and
 * requestPermissionForAlias, so renaming an alias means changing those calls too.
 */
@CapacitorPlugin(
    name = "HatipCalls",
    permissions = {
        @Permission(alias = "calls", strings = {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE
        }),
        @Permission(alias = "notifications", strings = {
            Manifest.permission.POST_NOTIFICATIONS
        })
    }
)
public final class HatipCallsPlugin extends Plugin {

    // Because this executor has one thread, a status read queued after an edit runs only after
    // that edit finishes. After handleOnDestroy shuts it down, it accepts no further tasks.
    private final ExecutorService io = Executors.newSingleThreadExecutor(
        new NamedThreadFactory(1));

    // load adds this exact instance to CallStateHolder.listeners and handleOnDestroy removes it,
    // so it must stay one field rather than being created again at each use.
    private final Function1 inCallListener = new InCallListenerFn(4, this);

    // Opens the system details page for this app's own package. openAppSettings uses it alone, and
    // openOverlaySettings uses it as the fallback after the overlay screen.
    private final Intent appDetails() {
        return new Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + getContext().getPackageName()));
    }

    // Public static entry point that only forwards to the private body, which asks for the
    // notification permission.
    public static void runRequestNotifications(final PluginCall call, final HatipCallsPlugin plugin) {
        requestNotificationsBody(plugin, call);
    }

    // Capacitor calls this because enable passed its name as a string, so the method name must
    // stay exactly "callsDone". When the grant is refused, the call is still resolved with status
    // instead of rejected, and a per-account "denied" flag is stored for statusObject to report.
    @PermissionCallback
    private final void callsDone(final PluginCall call) {
        if (getPermissionState("calls") != PermissionState.GRANTED) {
            final Context ctx = getContext();
            final SessionTracker mgr = SessionProvider.INSTANCE.session(ctx);
            final SessionSnapshot st = mgr.currentState();
            // An account counts only when the snapshot has one and the tracker confirms that
            // snapshot is still current. The same two-part test repeats in most bodies below.
            final boolean cur = (st.account != null) && mgr.isCurrent(st);
            final String account = cur ? st.account : null;
            if (account != null) {
                store().prefs.edit().putBoolean(AssistStorage.key(account, "denied"), true).apply();
            }
            // Status is built on the io thread, so the web side learns the refusal through the
            // "denied" and "enabled" fields rather than through an error.
            resolveLater(call);
            return;
        }
        finishEnable(call);
    }

    // Removes the "hafiza" entry for the current account from the "hatip_arayan_soru" preferences,
    // then answers with fresh status. With no current session, nothing is removed, but status is
    // still returned.
    private static void clearSkippedBody(final HatipCallsPlugin plugin, final PluginCall call) {
        final Context ctx0 = plugin.getContext();
        final SessionTracker csM = SessionProvider.INSTANCE.session(ctx0);
        final SessionSnapshot csC = csM.currentState();
        final boolean csN = (csC.account != null) && csM.isCurrent(csC);
        final String account = csN ? csC.account : null;
        if (account != null) {
            final Context ctx = plugin.getContext();
            final SharedPreferences qs = ctx.getApplicationContext().getSharedPreferences("hatip_arayan_soru", 0);
            // Edits to this preferences file are made while holding PromptManager.LOCK, the same
            // lock disableBody takes for its own removals.
            synchronized (PromptManager.LOCK) {
                qs.edit().remove(PromptManager.keyFor(account, "hafiza")).apply();
            }
        }
        call.resolve(plugin.statusObject());
    }

    public static void runClearSkipped(final PluginCall call, final HatipCallsPlugin plugin) {
        clearSkippedBody(plugin, call);
    }

    // Undoes enable for the current account: it removes the "on", "wm" and "sync" flags, deletes
    // the "rehber" and "kuyruk" files, and drops the pending and "hafiza" prompt entries. Even
    // with no session, it still cancels the periodic work, dismisses every call card and clears
    // the call state.
    private static void disableBody(final HatipCallsPlugin plugin, final PluginCall call) {
        final Context ctx = plugin.getContext();
        final SessionTracker mgr = SessionProvider.INSTANCE.session(ctx);
        final SessionSnapshot state = mgr.currentState();
        final boolean cur = (state.account != null) && mgr.isCurrent(state);
        final String account = cur ? state.account : null;
        if (account != null) {
            final AssistStorage st = plugin.store();
            st.prefs.edit()
                .remove(AssistStorage.key(account, "on"))
                .remove(AssistStorage.key(account, "wm"))
                .remove(AssistStorage.key(account, "sync"))
                .apply();
            // File.delete returns false when the file is already gone, and that result is ignored,
            // so calling disable twice is harmless.
            st.fileFor(account, "rehber").delete();
            st.fileFor(account, "kuyruk").delete();
            final SharedPreferences qs = plugin.getContext().getApplicationContext()
                .getSharedPreferences("hatip_arayan_soru", 0);
            synchronized (PromptManager.LOCK) {
                qs.edit()
                    .remove(PromptManager.keyFor(account, "bekleyen"))
                    .remove(PromptManager.keyFor(account, "hafiza"))
                    .apply();
            }
        }
        try {
            // This unique work name must match the one enqueued in finishEnableBody, or the
            // 30-minute sync would keep running after disable.
            WorkManager.getInstance(plugin.getContext().getApplicationContext()).cancelUniqueWork("arayan-esitle-periyodik");
        } catch (Throwable ignored) {
            // Cancelling the periodic sync is best effort.
        }
        CallCardManager.dismissAll(plugin.getContext());
        CallStateHolder.clear(plugin.getContext());
        call.resolve(plugin.statusObject());
    }

    public static void runTakeCallCustomer(final PluginCall call, final HatipCallsPlugin plugin) {
        takeCallCustomerBody(plugin, call);
    }

    // Runs on io after the customer form closes. When saved is true and the session is current, it
    // collects the call-log rows belonging to the pending prompt, passes them with the store to
    // SessionInitAction through sessions.acquire, and then starts the engine and queues a sync.
    // When saved is false, it only submits a PromptStoreAction. In both cases the call is answered
    // with the current inCall flag.
    private static void finishCallCustomerBody(final boolean saved, final HatipCallsPlugin plugin,
            final String phone, final String name, final long id, final PluginCall call) {
        if (saved) {
            final Context appCtx = plugin.getContext().getApplicationContext();
            final SessionTracker sessions = SessionProvider.INSTANCE.session(appCtx);
            final SessionSnapshot cur = sessions.currentState();
            final String account = cur.account;
            if (account != null && sessions.isCurrent(cur)) {
                final AskPending pending = CallStateHolder.promptManager(appCtx).currentPending();
                final String want = PhoneKey.of(phone);
                final AssistStorage store = new AssistStorage(appCtx);
                List ownEntries = Collections.emptyList();
                if (pending != null) {
                    // A negative floor, a null phone key, a different pending number or a disabled
                    // account all leave ownEntries as the empty list.
                    final long floor = pending.floor;
                    if (floor >= 0L
                        && want != null
                        && want.equals(PhoneKey.of(pending.number))
                        && store.isEnabled(account)) {
                        // Any failure while reading the call log leaves the list empty.
                        List rows = ownEntries;
                        try {
                            // Without READ_CALL_LOG the query is not attempted and rows stays
                            // empty.
                            if (ContextCompat.checkSelfPermission(appCtx, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                                final ArrayList<CallLogRow> out = new ArrayList<>();
                                // Only rows with an _ID above the floor are requested, oldest
                                // first, with the floor passed as a string selection argument.
                                try (Cursor cursor = appCtx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                                        new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE },
                                        CallLog.Calls._ID + " > ?", new String[] { String.valueOf(floor) },
                                        CallLog.Calls._ID + " ASC")) {
                                    if (cursor != null) {
                                        // The cap of 50 combined with ascending order keeps the
                                        // first 50 entries after the floor and drops any later
                                        // ones.
                                        while (cursor.moveToNext() && out.size() < 50) {
                                            out.add(new CallLogRow(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3)));
                                        }
                                    }
                                }
                                rows = out;
                            }
                        } catch (Throwable ignored) {
                            // Any exception, including one thrown partway through the cursor,
                            // discards every partial row.
                            rows = ownEntries;
                        }
                        // Keep rows newer than the floor whose last ten digits match the phone.
                        final ArrayList<CallLogRow> matched = new ArrayList<>();
                        for (final Object item : rows) {
                            final CallLogRow row = (CallLogRow) item;
                            if (row.id <= floor) continue;
                            final String num = row.number == null ? "" : row.number;
                            final StringBuilder digits = new StringBuilder();
                            for (int i = 0; i < num.length(); i++) {
                                final char c = num.charAt(i);
                                // ':' is the character right after '9' in ASCII, so this keeps
                                // exactly the digits 0 through 9.
                                if (c >= '0' && c < ':') digits.append(c);
                            }
                            final String onlyDigits = digits.toString();
                            // For example, "+90 (532) 123-45-67" yields the 12 digits
                            // "905321234567", which become "5321234567". A number with fewer than
                            // 7 digits gives null, and null never equals want, because want was
                            // already checked to be non-null.
                            final String norm = (onlyDigits.length() < 7)
                                ? null
                                : onlyDigits.substring(Math.max(0, onlyDigits.length() - 10));
                            if (Objects.equals(norm, want)) matched.add(row);
                        }
                        final ArrayList<CallLogEntry> mapped = new ArrayList<>();
                        for (final CallLogRow row : matched) {
                            // Only incoming, missed and rejected rows survive. Outgoing rows and
                            // every other type map to null and are skipped.
                            final String state = row.type == CallLog.Calls.INCOMING_TYPE ? "answered" : (row.type == CallLog.Calls.MISSED_TYPE ? "missed" : (row.type == CallLog.Calls.REJECTED_TYPE ? "rejected" : null));
                            if (state == null) continue;
                            // The entry id combines the row id and the date, so row 812 with date
                            // 5000 becomes "cl:812:5000".
                            final CallLogEntry entry = new CallLogEntry(
                                row.date, "cl:" + row.id + ":" + row.date, row.number, state);
                            mapped.add(entry);
                        }
                        ownEntries = mapped;
                    }
                }
                // A null engine skips everything below, including the PromptStoreAction submit,
                // although the call is still resolved with inCall.
                final SessionStore engine = sessions.acquire(
                    cur,
                    new SessionInitAction(
                        ownEntries, store, account, 0));
                if (engine != null) {
                    engine.ensureStarted();
                    CallSyncHelper.enqueueSync(CallSyncHelper.INSTANCE, appCtx, 0L, 2);
                    if (CallStateHolder.isInCall(appCtx)) {
                        // The DeferredAction is posted to the main thread only while a call is
                        // ongoing.
                        MainThread.post(new DeferredAction(name, id, 1));
                    }
                    final PromptManager prompts = CallStateHolder.promptManager(appCtx);
                    // prompts.prefs is cast to KeyedStore. The submit runs only when that store
                    // reports a current key.
                    final KeyedStore keyed = (KeyedStore) prompts.prefs;
                    final String key = keyed.currentKey();
                    if (key != null) {
                        keyed.submit(new PromptStoreAction(prompts, key, 0));
                    }
                }
            }
        } else {
            final PromptManager prompts = CallStateHolder.promptManager(plugin.getContext());
            final KeyedStore keyed = (KeyedStore) prompts.prefs;
            final String key = keyed.currentKey();
            if (key != null) {
                keyed.submit(new PromptStoreAction(prompts, key, 0));
            }
        }
        // Every branch reaches this resolve, including the ones where the saved work was skipped.
        final JSObject res = new JSObject();
        final Context ctxFin = plugin.getContext();
        call.resolve(res.put("inCall", CallStateHolder.isInCall(ctxFin)));
    }

    // Checks the session again because enable may have waited on a permission dialog. It then
    // hands the account to HatipCallsTask on io, where finishEnableBody compares it with
    // CallSyncHelper.currentAccount to catch a sign-out or switch in between.
    private final void finishEnable(final PluginCall call) {
        final Context ctx0 = getContext();
        final SessionTracker dm = SessionProvider.INSTANCE.session(ctx0);
        final SessionSnapshot ds = dm.currentState();
        final boolean dc = (ds.account != null) && dm.isCurrent(ds);
        final String account = dc ? ds.account : null;
        if (account == null) {
            call.reject("Oturum kapalı; yeniden giriş yapın");
            return;
        }
        io.execute(new HatipCallsTask(this, account, call));
    }

    private static void finishEnableBody(final HatipCallsPlugin plugin, final String account, final PluginCall call) {
        if (!Objects.equals(CallSyncHelper.currentAccount(plugin.getContext()), account)) {
            call.reject("Oturum değişti; yeniden giriş yapın");
            return;
        }
        // The newest call-log id is stored as "wm" for the account. A null result, such as an
        // unreadable log, rejects the call and writes no flags.
        final Long watermark = CallSyncHelper.latestCallLogId(plugin.getContext());
        if (watermark != null) {
            final long longValue = watermark;
            final AssistStorage st = plugin.store();
            st.prefs.edit()
                .putBoolean(AssistStorage.key(account, "on"), true)
                .putLong(AssistStorage.key(account, "wm"), longValue)
                .remove(AssistStorage.key(account, "denied"))
                .apply();
            final Context ctx = plugin.getContext();
            // The period is 30 minutes. KEEP leaves an already scheduled job untouched, so
            // enabling again does not restart its timer.
            final PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CallSyncWorker.class, 30L, TimeUnit.MINUTES).build();
            try {
                WorkManager.getInstance(ctx.getApplicationContext()).enqueueUniquePeriodicWork("arayan-esitle-periyodik", ExistingPeriodicWorkPolicy.KEEP, request);
            } catch (Throwable ignored) {
                // Scheduling the periodic sync is best effort.
            }
            // A one-off sync is queued as well, so the first data does not wait for the periodic
            // job.
            CallSyncHelper.enqueueSync(CallSyncHelper.INSTANCE, plugin.getContext(), 0L, 6);
            final PermissionState permissionState;
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that the state is
            // null, which matches neither PROMPT value, so the call resolves directly.
            if (Build.VERSION.SDK_INT >= 33) {
                permissionState = plugin.getPermissionState("notifications");
            } else {
                permissionState = null;
            }
            if (permissionState != PermissionState.PROMPT && permissionState != PermissionState.PROMPT_WITH_RATIONALE) {
                call.resolve(plugin.statusObject());
            } else {
                // When the notification permission can still be asked for, the call goes to
                // PluginCallDispatcher on the UI thread instead of being resolved here.
                plugin.getActivity().runOnUiThread(new PluginCallDispatcher(plugin, call, 1));
            }
            return;
        }
        call.reject("Arama kayıtları okunamadı; yeniden deneyin");
    }

    private static void requestNotificationsBody(final HatipCallsPlugin plugin, final PluginCall call) {
        // "notificationsDone" must match the callback method's name. That callback resolves with
        // status whatever the user chose.
        plugin.requestPermissionForAlias("notifications", call, "notificationsDone");
    }

    public static void runResetCardPosition(final PluginCall call, final HatipCallsPlugin plugin) {
        resetCardPositionBody(plugin, call);
    }

    public static void runMatchLocal(final PluginCall call, final HatipCallsPlugin plugin, final String phone) {
        matchLocalBody(plugin, call, phone);
    }

    public static void runSync(final boolean refresh, final HatipCallsPlugin plugin, final PluginCall call) {
        syncBody(refresh, plugin, call);
    }

    // Sends a "callState" event carrying inCall to the web listeners. It returns Unit so that it
    // fits a Kotlin function type.
    private static kotlin.Unit notifyInCallState(final HatipCallsPlugin plugin, final boolean inCall) {
        plugin.notifyListeners("callState", new JSObject().put("inCall", inCall));
        return kotlin.Unit.INSTANCE;
    }

    // Builds a thread named "hatip-arayan-eklenti" that runs the given runnable. newIoThread
    // exposes it publicly.
    private static Thread ioThread(final Runnable runnable) {
        return new Thread(runnable, "hatip-arayan-eklenti");
    }

    public static void runDisable(final PluginCall call, final HatipCallsPlugin plugin) {
        disableBody(plugin, call);
    }

    public static kotlin.Unit onInCallChanged(final HatipCallsPlugin plugin, final boolean inCall) {
        return notifyInCallState(plugin, inCall);
    }

    public static Thread newIoThread(final Runnable runnable) {
        return ioThread(runnable);
    }

    public static void runFinishEnable(final PluginCall call, final HatipCallsPlugin plugin, final String account) {
        finishEnableBody(plugin, account, call);
    }

    // Looks the phone up in the account's stored directory snapshot. With no session, no directory
    // or no match, it answers customer false, name null and count 0.
    private static void matchLocalBody(final HatipCallsPlugin plugin, final PluginCall call, final String phone) {
        final Context ctx0 = plugin.getContext();
        final SessionTracker mgr = SessionProvider.INSTANCE.session(ctx0);
        final SessionSnapshot st = mgr.currentState();
        final boolean cur = (st.account != null) && mgr.isCurrent(st);
        final String account = cur ? st.account : null;
        CallerInfo match = null;
        if (account != null) {
            final DirectorySnapshot directory = new AssistStorage(plugin.getContext()).loadDirectory(account);
            if (directory != null) {
                match = directory.find(phone);
            }
        }
        Object name;
        // A match without a name still reports customer true, with a JSON null name and the
        // match's count.
        if (match == null || (name = match.name) == null) {
            name = JSONObject.NULL;
        }
        call.resolve(new JSObject()
            .put("customer", match != null)
            .put("name", name)
            .put("count", match != null ? match.count : 0));
    }

    public static void runResolveLater(final PluginCall call, final HatipCallsPlugin plugin) {
        resolveLaterBody(call, plugin);
    }

    @PermissionCallback
    private final void notificationsDone(final PluginCall call) {
        resolveLater(call);
    }

    public static void runSaveCallDraft(final PluginCall call, final HatipCallsPlugin plugin, final String draft) {
        saveCallDraftBody(call, plugin, draft);
    }

    // Tries each intent in order, and the first one that starts ends the loop, with its result
    // routed to settingsDone. If every intent throws ActivityNotFoundException or
    // SecurityException, the call kept for the activity result is released and then rejected.
    private final void openFirst(final PluginCall call, final List<? extends Intent> intents) {
        for (final Intent intent : intents) {
            try {
                startActivityForResult(call, intent, "settingsDone");
                return;
            } catch (ActivityNotFoundException
                | SecurityException ignored) {
            }
        }
        bridge.releaseCall(call);
        call.reject("Ayar ekranı açılamadı; telefonun Ayarlar uygulamasında TelvaTec'yu bulun");
    }

    // Removes the stored location of every CardSlot, so statusObject then reports cardMoved as
    // false.
    private static void resetCardPositionBody(final HatipCallsPlugin plugin, final PluginCall call) {
        final SharedPreferences.Editor editor = plugin.store().prefs.edit();
        for (final Object slot : CardSlot.entries) {
            editor.remove(AssistStorage.locationKey((CardSlot) slot));
        }
        editor.apply();
        call.resolve(plugin.statusObject());
    }

    // Status is built on io, after any tasks queued earlier, so the answer reflects their writes.
    private final void resolveLater(final PluginCall call) {
        io.execute(new PluginCallDispatcher(call, this));
    }

    private static void resolveLaterBody(final PluginCall call, final HatipCallsPlugin plugin) {
        call.resolve(plugin.statusObject());
    }

    // Answers saved false when nothing is pending. Otherwise it answers with whatever
    // KeyedStore.submit returns for the CallRecordTask.
    private static void saveCallDraftBody(final PluginCall call, final HatipCallsPlugin plugin, final String draft) {
        final JSObject res = new JSObject();
        final PromptManager qa = CallStateHolder.promptManager(plugin.getContext());
        final AskPending p = qa.currentPending();
        call.resolve(res.put("saved", p == null ? false : ((KeyedStore) qa.prefs).submit(new CallRecordTask(qa, p, draft))));
    }

    // Runs when the settings screen opened by openFirst returns. Whatever the result, a non-null
    // call is answered with fresh status.
    @ActivityCallback
    private final void settingsDone(final PluginCall call, final ActivityResult result) {
        if (call != null) {
            resolveLater(call);
        }
    }

    // Builds the status map from disk and from runtime checks, so callers route it through io.
    // "on" is just the stored flag, while "enabled" also needs both READ_CALL_LOG and
    // READ_PHONE_STATE. "denied" reports the stored refusal only while those permissions are still
    // missing.
    private final JSObject statusObject() {
        final Context statusCtx = getContext();
        final String account = CallSyncHelper.currentAccount(statusCtx);
        final AssistStorage st = store();
        final SharedPreferences prefs = st.prefs;
        final boolean localGranted =
            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // cardMoved becomes true as soon as any slot has a stored location.
        boolean cardMoved = false;
        for (final Object slot : CardSlot.entries) {
            if (prefs.contains(AssistStorage.locationKey((CardSlot) slot))) {
                cardMoved = true;
                break;
            }
        }
        final Object vendor = ManufacturerDetector.detect();
        Object lastSync = JSONObject.NULL;
        if (account != null && prefs.contains(AssistStorage.key(account, "sync"))) {
            // lastSync stays JSON null until the account's "sync" key exists. Once it does, the
            // stored millisecond value is formatted by IsoDateTime.
            lastSync = IsoDateTime.format(prefs.getLong(AssistStorage.key(account, "sync"), 0L));
        }
        // Counts numbers whose question prompt is currently suppressed.
        int skipped = 0;
        if (account != null) {
            final long now = System.currentTimeMillis();
            // A new PromptManager prunes the account's decline history as of now, and the loop
            // then counts the entries still suppressed at that same moment.
            final DeclineHistory history = new PromptManager(getContext()).pruneHistory(account, now);
            final Map<?, ?> entries = history.declines;
            for (final Map.Entry<?, ?> entry : entries.entrySet()) {
                if (history.isSuppressed((String) entry.getKey(), now)) {
                    skipped++;
                }
            }
        }
        boolean canAddCustomer = false;
        if (account != null) {
            final DirectorySnapshot directory = st.loadDirectory(account);
            // canAddCustomer needs a stored directory whose permissions allow customers. Without a
            // session or directory it stays false.
            canAddCustomer = directory != null && directory.permissions.customer;
        }
        return new JSObject()
            .put("supported", true)
            .put("signedIn", account != null)
            .put(
                "enabled", (account != null) && st.isEnabled(account) && localGranted)
            .put("on", (account != null) && st.isEnabled(account))
            .put(
                "callLog",
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)
            .put(
                "phoneState",
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            .put(
                "notifications",
                NotificationManagerCompat.from(getContext()).areNotificationsEnabled())
            .put("overlay", Settings.canDrawOverlays(getContext().getApplicationContext()))
            .put("overlayDismissed", prefs.getBoolean("overlay_later", false))
            .put("cardMoved", cardMoved)
            .put(
                "denied", (account != null) && prefs.getBoolean(AssistStorage.key(account, "denied"), false) && !localGranted)
            .put(
                "vendor", (vendor != null) ? vendor : JSONObject.NULL)
            .put("lastSync", lastSync)
            .put("pending", (account != null) ? st.loadQueue(account).size() : 0)
            .put(
                "contacts", ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            .put("skipped", skipped)
            .put("canAddCustomer", canAddCustomer);
    }

    // A new AssistStorage is built on every call, and nothing is cached across calls.
    private final AssistStorage store() {
        final Context storeCtx = getContext();
        return new AssistStorage(storeCtx);
    }

    // Neither path waits for the sync to finish, so the returned status shows the state from
    // before it.
    private static void syncBody(final boolean refresh, final HatipCallsPlugin plugin, final PluginCall call) {
        final CallSyncHelper helper = CallSyncHelper.INSTANCE;
        // With "refresh", the helper's syncNow runs. Otherwise a sync is enqueued, and either way
        // the current status is returned.
        if (refresh) {
            helper.syncNow(plugin.getContext());
        } else {
            CallSyncHelper.enqueueSync(helper, plugin.getContext(), 0L, 6);
        }
        call.resolve(plugin.statusObject());
    }

    // Without a pending prompt, only a null phone is returned. With one, it adds the formatted
    // phone, the direction, the inCall flag and any saved draft.
    private static void takeCallCustomerBody(final HatipCallsPlugin plugin, final PluginCall call) {
        final AskPending p = CallStateHolder.promptManager(plugin.getContext()).currentPending();
        Object phone;
        if (p != null) {
            phone = PhoneFormatter.format(p.number);
            if (phone == null) {
                phone = JSONObject.NULL;
            }
        } else {
            phone = JSONObject.NULL;
        }
        final JSObject res = new JSObject().put("phone", phone);
        if (p != null) {
            // Locale.ROOT keeps the lowercasing independent of the device language. Under a
            // Turkish locale, for example, "I" would otherwise become a dotless "ı".
            res.put("direction", p.direction.name().toLowerCase(Locale.ROOT));
            res.put("inCall", CallStateHolder.isInCall(plugin.getContext()));
            res.put("draft", p.draft != null ? p.draft : JSONObject.NULL);
        }
        call.resolve(res);
    }

    @PluginMethod
    public final void callState(final PluginCall call) {
        final JSObject state = new JSObject();
        // Answers synchronously on the calling thread, with no disk work.
        call.resolve(state.put("inCall", CallStateHolder.isInCall(getContext())));
    }

    @PluginMethod
    public final void clearSkipped(final PluginCall call) {
        // Queued on io, so any earlier task, such as a pending enable, finishes first.
        io.execute(new PluginCallDispatcher(this, call, 0));
    }

    @PluginMethod
    public final void disable(final PluginCall call) {
        io.execute(new PluginCallDispatcher(this, call, 3));
    }

    @PluginMethod
    public final void dismissOverlay(final PluginCall call) {
        // The "overlay_later" flag is written before the status task is queued, so the returned
        // overlayDismissed reads true.
        store().prefs.edit().putBoolean("overlay_later", true).apply();
        resolveLater(call);
    }

    // Rejects without a session. If "calls" is already granted, it goes straight to finishEnable.
    // Otherwise it asks for the permission and continues in callsDone.
    @PluginMethod
    public final void enable(final PluginCall call) {
        final Context ctx0 = getContext();
        final SessionTracker gm = SessionProvider.INSTANCE.session(ctx0);
        final SessionSnapshot gs = gm.currentState();
        final boolean gc = (gs.account != null) && gm.isCurrent(gs);
        if ((gc ? gs.account : null) == null) {
            call.reject("Oturum kapalı; yeniden giriş yapın");
            return;
        }
        if (getPermissionState("calls") == PermissionState.GRANTED) {
            finishEnable(call);
            return;
        }
        requestPermissionForAlias("calls", call, "callsDone");
    }

    @PluginMethod
    public final void finishCallCustomer(final PluginCall call) {
        // A missing "saved" value counts as false, which takes the branch that only submits the
        // prompt store action.
        final boolean saved = Boolean.TRUE.equals(call.getBoolean("saved", false));
        final String phone = call.getString("phone");
        final String nameArg = call.getString("name");
        // A missing name is passed on as an empty string.
        final String name = nameArg == null ? "" : nameArg;
        // optLong: the web app's JSON numbers arrive as Integer, which PluginCall.getLong answers as missing.
        final long id = call.getData().optLong("id", 0L);
        final HatipCallsPlugin plugin = this;
        // Every argument is read on the bridge thread before the lambda is queued.
        io.execute(() -> finishCallCustomerBody(saved, plugin, phone, name, id, call));
    }

    @Override
    public void handleOnDestroy() {
        // The listener is removed first and the executor is shut down after it. Tasks already
        // queued still run, but new ones are not accepted.
        CallStateHolder.listeners.remove(inCallListener);
        io.shutdown();
    }

    @Override
    public void load() {
        CallStateHolder.listeners.add(inCallListener);
        if (getActivity() != null) {
            // Handles the intent that launched the activity, as handleOnNewIntent does for intents
            // that arrive while the activity is running.
            openAskForm(getActivity().getIntent());
        }
    }

    @Override
    protected void handleOnNewIntent(final Intent intent) {
        openAskForm(intent);
    }

    /**
     * "Müşteri olarak ekle" on the ask notification opens the app with ASK=yes: the pending ask
     * moves to FORM, so takeCallCustomer hands it to the customer form.
     */
    private void openAskForm(final Intent intent) {
        // Only the exact extra value "yes" continues. A null intent or any other value does
        // nothing.
        if (intent == null || !"yes".equals(intent.getStringExtra("com.telvatec.app.ASK"))) {
            return;
        }
        final Context appCtx = getContext().getApplicationContext();
        // Only the application context is captured, and the pending prompt is read and rewritten
        // on io, in order with the other plugin tasks.
        io.execute(() -> {
            final PromptManager prompts = CallStateHolder.promptManager(appCtx);
            final KeyedStore keyed = (KeyedStore) prompts.prefs;
            final String account = keyed.currentKey();
            final AskPending pending = account != null ? keyed.promptManager.loadPending(account) : null;
            if (pending != null) {
                // The pending prompt is stored again as a copy with its stage set to FORM. With no
                // current key or nothing pending, nothing changes.
                keyed.remember(AskPending.copy(pending, AskStage.FORM, null, 64));
            }
        });
    }

    @PluginMethod
    public final void matchLocal(final PluginCall call) {
        final String phone = call.getString("phone");
        io.execute(new HatipCallsTask(this, call, phone));
    }

    @PluginMethod
    public final void openAppSettings(final PluginCall call) {
        // A single-intent list, so if the app details page cannot open, the call is rejected.
        openFirst(call, CollectionsKt.listOf(appDetails()));
    }

    @PluginMethod
    public final void openOverlaySettings(final PluginCall call) {
        // The overlay permission screen is tried first, and the app details page is the fallback
        // for devices without it.
        openFirst(call, Arrays.asList(new Intent[] {
            new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getContext().getPackageName())),
            appDetails()}));
    }

    @PluginMethod
    public final void resetCardPosition(final PluginCall call) {
        io.execute(new PluginCallDispatcher(this, call, 5));
    }

    @PluginMethod
    public final void returnToCall(final PluginCall call) {
        boolean shown = false;
        try {
            final TelecomManager tm = getContext().getSystemService(TelecomManager.class);
            // The false argument to showInCallScreen means the dialpad is not shown. shown becomes
            // true only when a call is in progress and the screen was requested without an
            // exception.
            if (tm != null && tm.isInCall()) { tm.showInCallScreen(false); shown = true; }
        } catch (Throwable ignored) {
            // Without access to the call screen the result stays false.
        }
        call.resolve(new JSObject().put("shown", shown));
    }

    @PluginMethod
    public final void saveCallDraft(final PluginCall call) {
        final String draft = call.getString("draft");
        // A missing draft is rejected here, before any work is queued.
        if (draft == null) {
            call.reject("Taslak yok");
            return;
        }
        io.execute(new HatipCallsTask(call, this, draft));
    }

    @PluginMethod
    public final void status(final PluginCall call) {
        // Scheduling runs on the calling thread, and only the status read moves to io.
        CallSyncHelper.INSTANCE.scheduleIfEnabled(getContext());
        resolveLater(call);
    }

    @PluginMethod
    public final void sync(final PluginCall call) {
        // refresh defaults to false, which only queues a sync instead of running syncNow.
        final boolean fullSync = Boolean.TRUE.equals(call.getBoolean("refresh", false));
        io.execute(new CallSyncTask(fullSync, this, call));
    }

    @PluginMethod
    public final void takeCallCustomer(final PluginCall call) {
        // The answer contains the pending prompt's phone, direction and draft, which the customer
        // form uses to pre-fill itself.
        io.execute(new PluginCallDispatcher(this, call, 4));
    }
}
