/*
 * Capacitor plugin that reports how ready the phone is and opens the system settings screens
 * needed to fix it. The status and setVendorChecked calls, and the return from a settings screen,
 * all pass through resolveLater. That runs a task on the single io thread. resolveLaterCall
 * answers a call with the JSON built by statusObject and then schedules a readiness report.
 * openSetting builds an ordered list of intents for a kind and starts the first one the system
 * accepts. load installs the reported callback as ReadinessManager.sentListener, and
 * handleOnDestroy removes it only if it is still this plugin's callback.
 */
package com.telvatec.app.readiness;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import androidx.activity.result.ActivityResult;

import kotlin.Result.Failure;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.readiness.ReadinessPrefs;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

import internal.Intrinsics;

import app.telvatec.notify.AppServices;
import app.telvatec.notify.DeviceUtils;
import app.telvatec.notify.ManufacturerDetector;

import kotlin.collections.SetsKt;

import androidx.core.content.IntentCompat;

import app.readiness.ReadinessCheck;
import readiness.ReadinessCompanion;
import app.readiness.ReadinessEvaluator;
import app.readiness.ReadinessLevel;
import app.readiness.ReadinessManager;
import app.readiness.ReadinessResult;
import app.readiness.ReadinessSnapshot;
import app.readiness.ReportScope;
import app.readiness.CheckStatus;

import app.upload.SessionProvider;
import app.upload.SessionSnapshot;

import kotlin.ResultKt;

import threads.NamedThreadFactory;

import handlers.TaskRunnable;

@CapacitorPlugin(name = "HatipReadiness")
public final class HatipReadinessPlugin extends Plugin {

    /**
     * Same string that notifyReported passes to notifyListeners.
     */
    @Deprecated
    public static final String REPORTED_EVENT = "reported";

    private static final ReadinessCompanion Companion = new ReadinessCompanion();

    /**
     * A single thread, so tasks queued through resolveLater run one at a time in submission order.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

    /**
     * Kept in a field so that handleOnDestroy can compare it by identity against
     * ReadinessManager.sentListener.
     */
    private final Function0<Unit> reported = new ReportedCallback(8, this);

    /**
     * The app's own system details screen, which intents() adds as the last fallback for every
     * kind.
     */
    private final Intent appDetails() {
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + getContext().getPackageName()));
    }

    /**
     * Emits the reported event to web listeners with an empty payload.
     */
    public static Unit notifyReported(HatipReadinessPlugin plugin) {
        plugin.notifyListeners("reported", new JSObject());
        return Unit.INSTANCE;
    }

    /**
     * Returns an unstarted thread with a fixed name that runs the given runnable.
     */
    public static Thread createThread(Runnable runnable) {
        return new Thread(runnable, "demoapp-hazirlik-eklenti");
    }

    /**
     * The call is resolved with the status JSON, or rejected with a fixed message if building it
     * throws. The report is scheduled after either outcome, so a failed status read still leads to
     * a report.
     */
    public static void resolveLaterCall(final PluginCall call, final HatipReadinessPlugin plugin) {
        try {
            call.resolve(plugin.statusObject());
        } catch (final Exception e) {
            call.reject("Telefon durumu okunamadı");
        }
        ReadinessManager instance = ReadinessManager.instance;
        Context context = plugin.getContext();
        Intrinsics.checkNotNullExpressionValue("getContext(...)", context);
        ReadinessManager.scheduleReport(context, false);
    }

    // Türe özgü ekranlar önce, uygulama ayrıntıları ekranı en son denenir.
    private final List<Intent> intents(String kind) {
        Collection base;
        // The hash is compared first and then confirmed with equals. An unknown kind, or one that
        // only shares a hash, gets an empty base list. For example, the default kind app hits the
        // default branch, so the result holds only the app details intent.
        switch (kind.hashCode()) {
            case -1091287984:
                if (!kind.equals("overlay")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    base = CollectionsKt.listOf(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", pkg()));
                    break;
                }
            case -840170026:
                if (!kind.equals("unused")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    Object resolved;
                    try {
                        resolved = IntentCompat.createManageUnusedAppRestrictionsIntent(getContext(), getContext().getPackageName());
                    } catch (Throwable error) {
                        resolved = ResultKt.createFailure(error);
                    }
                    Object asNullable = resolved instanceof Failure ? null : resolved;
                    List singletonList = asNullable != null ? CollectionsKt.listOf(asNullable) : null;
                    if (singletonList != null) {
                        base = singletonList;
                        break;
                    } else {
                        base = CollectionsKt.emptyList();
                        break;
                    }
                }
            case -820075192:
                if (!kind.equals("vendor")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    // The vendor auto-start screens come from DeviceUtils and are tried in the
                    // order that list gives.
                    base = DeviceUtils.getAutoStartIntents();
                    break;
                }
            case -331239923:
                if (!kind.equals("battery")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    // The request to exempt this package is tried first, then the general battery
                    // optimization list.
                    base = CollectionsKt.listOf(new Intent[]{new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", pkg()),
                            new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")});
                    break;
                }
            case 111574433:
                if (!kind.equals("usage")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    // The usage access screen is tried first with this package's URI, then without
                    // any data.
                    base = SetsKt.setOf(new Intent[]{new Intent("android.settings.USAGE_ACCESS_SETTINGS", pkg()),
                            new Intent("android.settings.USAGE_ACCESS_SETTINGS")});
                    break;
                }
            case 552319657:
                if (!kind.equals("location_on")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    base = CollectionsKt.listOf(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    break;
                }
            case 1272354024:
                if (!kind.equals("notifications")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    // This screen takes the package as an extra, not as a package URI.
                    base = CollectionsKt.listOf(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                            .putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName()));
                    break;
                }
            case 1619122624:
                if (!kind.equals("data_saver")) {
                    base = CollectionsKt.emptyList();
                    break;
                } else {
                    base = CollectionsKt.listOf(new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", pkg()));
                    break;
                }
            default:
                base = CollectionsKt.emptyList();
                break;
        }
        // The fallback is always appended last. For example, battery yields three intents: the
        // package request, the general list and then app details.
        Intent intent = appDetails();
        ArrayList list = new ArrayList(base.size() + 1);
        list.addAll(base);
        list.add(intent);
        return list;
    }

    private final Uri pkg() {
        return Uri.parse("package:" + getContext().getPackageName());
    }

    /**
     * The status call, setVendorChecked and settingDone all answer JavaScript through this queue
     * rather than on the caller's thread.
     */
    private final void resolveLater(final PluginCall call) {
        io.execute(new TaskRunnable(21, call, this));
    }

    @ActivityCallback
    private final void settingDone(PluginCall call, ActivityResult result) {
        if (call != null) {
            resolveLater(call);
        }
    }

    /**
     * Collects a snapshot from the current session state and evaluates it. The maps keyed by enums
     * are then flattened into string-keyed JS objects using each key's key and each value's label.
     */
    private final JSObject statusObject() {
        SessionProvider service = SessionProvider.INSTANCE;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue("getContext(...)", context);
        SessionSnapshot session = service.session(context).currentState();
        ReadinessSnapshot input = ReadinessManager.collectSnapshot(context, session);
        ReadinessResult result = ReadinessEvaluator.buildReadiness(input);

        JSObject checks = new JSObject();
        for (Map.Entry<ReadinessCheck, CheckStatus> entry : result.checks.entrySet()) {
            ReadinessCheck check = entry.getKey();
            CheckStatus status = entry.getValue();
            checks.put(check.key, status.label);
        }

        JSObject verdicts = new JSObject();
        for (Map.Entry<ReportScope, ReadinessLevel> entry : result.verdicts.entrySet()) {
            ReportScope reportScope = entry.getKey();
            ReadinessLevel level = entry.getValue();
            verdicts.put(reportScope.key, level.label);
        }

        JSObject roleChecks = new JSObject();
        // Taken from the static scopeChecks, not from the result. It lists which check keys belong
        // to each scope regardless of the current state.
        for (Map.Entry<ReportScope, List<ReadinessCheck>> entry : ReadinessEvaluator.scopeChecks.entrySet()) {
            ReportScope reportScope = entry.getKey();
            List<ReadinessCheck> list = entry.getValue();
            String bKey = reportScope.key;
            // Presizes the list to the source size, or to 10 when the size is unknown.
            ArrayList newList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (ReadinessCheck readinessCheck : list) {
                newList.add(readinessCheck.key);
            }
            roleChecks.put(bKey, new JSArray(newList));
        }

        JSObject jsobj = new JSObject().put("roleChecks", roleChecks).put("variant", "auto")
                .put("sdk", Build.VERSION.SDK_INT).put("release", Build.VERSION.RELEASE);
        // Null values become JSONObject.NULL because JSONObject.put with null removes the key.
        // This keeps model, vendor and smsReason present as JSON null.
        Object model = ReadinessEvaluator.sanitizeLabel(Build.MODEL);
        if (model == null) {
            model = JSONObject.NULL;
        }
        JSObject jsobj2 = jsobj.put("model", model);

        Object detectOem = ManufacturerDetector.detectOem();
        if (detectOem == null) {
            detectOem = JSONObject.NULL;
        }
        // vendorChecked comes from the input snapshot, not from the evaluated result.
        JSObject jSObject4 = jsobj2.put("vendor", detectOem).put("vendorChecked", input.vendorChecked)
                .put("checks", checks).put("verdicts", verdicts);
        Object smsReason = result.smsReason;
        if (smsReason == null) {
            smsReason = JSONObject.NULL;
        }
        JSObject put = jSObject4.put("smsReason", smsReason).put("appName",
                getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString());
        Intrinsics.checkNotNullExpressionValue("put(...)", put);
        return put;
    }

    @Override
    public void handleOnDestroy() {
        ReadinessManager instance = ReadinessManager.instance;
        // Clears the listener only if it still holds this instance's callback, so a listener set
        // by another plugin instance survives.
        if (ReadinessManager.sentListener == reported) {
            ReadinessManager.sentListener = null;
        }
        // shutdown lets tasks already queued finish, but rejects new ones.
        io.shutdown();
    }

    @Override
    public void handleOnResume() {
        ReadinessManager instance = ReadinessManager.instance;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue("getContext(...)", context);
        // Every resume schedules a report with the flag true, whereas resolveLaterCall passes
        // false.
        ReadinessManager.scheduleReport(context, true);
    }

    @Override
    public void load() {
        ReadinessManager instance = ReadinessManager.instance;
        // Replaces any previously registered listener.
        ReadinessManager.sentListener = reported;
    }

    @PluginMethod
    public final void openSetting(PluginCall call) {
        Intrinsics.checkNotNullParameter("call", call);
        // A missing kind becomes app, which matches no case and so opens app details directly.
        String kind = call.getString("kind");
        if (kind == null) {
            kind = "app";
        }
        List<Intent> intents = intents(kind);
        // The first intent that starts returns at once and leaves the call for settingDone. If it
        // throws ActivityNotFoundException or SecurityException, the next intent is tried.
        for (Intent intent : intents) {
            try {
                startActivityForResult(call, intent, "settingDone");
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
            }
        }
        // Every intent failed. The call is released from the bridge before it is rejected.
        bridge.releaseCall(call);
        call.reject("Ayar ekranı açılamadı; telefonun Ayarlar uygulamasında DemoApp'i bulun");
    }

    @PluginMethod
    public final void setVendorChecked(PluginCall call) {
        Intrinsics.checkNotNullParameter("call", call);
        AppServices instance = AppServices.instance;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue("getContext(...)", context);
        ReadinessPrefs vendorPrefs = AppServices.vendorPrefs(context);
        Boolean defaultDone = Boolean.TRUE;
        // A missing value defaults to TRUE, so a missing value or true stores true and only an
        // explicit false stores false.
        boolean done = Intrinsics.areEqual(call.getBoolean("done", defaultDone), defaultDone);
        // apply() updates the in-memory value at once and writes to disk in the background.
        vendorPrefs.prefs.edit().putBoolean("vendor_checked", done).apply();
        resolveLater(call);
    }

    @PluginMethod
    public final void status(PluginCall call) {
        Intrinsics.checkNotNullParameter("call", call);
        resolveLater(call);
    }
}
