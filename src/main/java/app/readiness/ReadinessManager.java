/*
 * Collects device readiness, evaluates it with ReadinessEvaluator and posts it, all on one
 * background thread. scheduleReport coalesces requests through pending and pendingForce under the
 * instance lock, so at most one report task waits in the queue. startKeepAlive adds a timer on the
 * same thread that forces a report every 15 minutes. lastSent suppresses unchanged non-forced
 * reports per account.
 */
package app.readiness;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.location.LocationManagerCompat;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.hatip.core.PermissionChecks;
import app.telvatec.notify.ManufacturerDetector;
import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;
import app.core.Endpoints;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Hazırlık durumunu toplar ve sunucuya bildirir (POST /device/readiness). Gönderim tek bir arka
 * plan iş parçacığında sıraya girer; başarılı her gönderimden sonra sentListener çağrılır.
 */
public final class ReadinessManager {

    public static final ReadinessManager instance = new ReadinessManager();

    /** Başarılı gönderimden sonra çağrılır (HatipReadiness "reported" olayı). */
    public static volatile Function0<Unit> sentListener;

    private static final long KEEP_ALIVE_MINUTES = 15L;

    /**
     * One thread runs the report tasks and the keep-alive timer, so two reports never overlap and
     * lastSent, used only inside report, needs no lock.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "hatip-hazirlik-rapor"));

    /**
     * pending is true from scheduling until report starts; pendingForce remembers whether any
     * request merged into that task asked to skip the lastSent comparison.
     */
    private static boolean pending;
    private static boolean pendingForce;
    private static ScheduledFuture<?> keepAlive;
    /** Son gönderilen rapor (hesap + içerik); değişmeyen rapor zorlanmadıkça yeniden gönderilmez. */
    private static String lastSent;

    private ReadinessManager() {
    }

    /**
     * Bir rapor gönderimini sıraya koyar. Sırada bekleyen varsa yenisi eklenmez. force değilse
     * rapor yalnız son gönderilenden farklıysa gönderilir.
     */
    public static void scheduleReport(Context context, boolean force) {
        final Context app = context.getApplicationContext();
        synchronized (instance) {
            // force is merged before the pending test, so scheduleReport(ctx, false) followed by
            // scheduleReport(ctx, true) before the worker starts yields one task that reports with
            // force.
            pendingForce |= force;
            if (pending) return;
            pending = true;
        }
        worker.execute(() -> report(app));
    }

    /** Oturum açıkken raporu düzenli aralıklarla yeniler; immediate ise ilki hemen gönderilir. */
    public static void startKeepAlive(Context context, boolean immediate) {
        final Context app = context.getApplicationContext();
        synchronized (instance) {
            // A live timer is kept; one that was cancelled or stopped by an exception reports
            // isDone and is replaced.
            if (keepAlive != null && !keepAlive.isDone()) return;
            // Each tick only enqueues a forced report; with immediate the first comes at once,
            // otherwise after 15 minutes, and later ticks come 15 minutes after the previous one
            // finished.
            keepAlive = worker.scheduleWithFixedDelay(() -> scheduleReport(app, true),
                    immediate ? 0L : KEEP_ALIVE_MINUTES, KEEP_ALIVE_MINUTES, TimeUnit.MINUTES);
        }
    }

    /**
     * Reads each input on its own; a value the platform cannot give stays null so
     * ReadinessEvaluator rates it NOT_APPLICABLE instead of MISSING.
     */
    public static ReadinessSnapshot collectSnapshot(Context context, SessionSnapshot session) {
        Map<String, Boolean> permissions = new LinkedHashMap<>();
        for (String key : PermissionChecks.PERMISSION_KEYS) {
            permissions.put(key, PermissionChecks.checkPermissionGranted(context, key));
        }
        LocationManager lm = context.getSystemService(LocationManager.class);
        // A missing LocationManager counts as location off, which makes LOCATION_ON missing and
        // blocks the location scope.
        boolean locationOn = lm != null && LocationManagerCompat.isLocationEnabled(lm);
        Boolean unusedRestricted = null;
        // isAutoRevokeWhitelisted exists from API 30; below that the value stays null. Being on
        // that list means not restricted, hence the negation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                unusedRestricted = !context.getPackageManager().isAutoRevokeWhitelisted();
            } catch (RuntimeException ignored) {
                // Okunamayan kısıtlama bilinmiyor sayılır.
            }
        }
        Boolean dataRestricted = null;
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm != null) {
            // Only ENABLED counts as restricted; data saver on with the app whitelisted, or data
            // saver off, gives false.
            dataRestricted = cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
        boolean vendorChecked = new ReadinessPrefs(context, ReadinessPrefs.VENDOR).prefs.getBoolean("vendor_checked", false);
        return new ReadinessSnapshot(permissions, locationOn, unusedRestricted, dataRestricted,
                ManufacturerDetector.detectOem(), vendorChecked);
    }

    /** Sunucuya gönderilen rapor gövdesi. */
    static JSONObject reportBody(ReadinessSnapshot snapshot, ReadinessResult result) throws Exception {
        // Check and scope keys become JSON names and their labels the values. Absent reason, model
        // and vendor are put as JSONObject.NULL because put with a plain null would remove the
        // key, so these fields stay in the body.
        JSONObject checks = new JSONObject();
        for (Map.Entry<ReadinessCheck, CheckStatus> e : result.checks.entrySet()) {
            checks.put(e.getKey().key, e.getValue().label);
        }
        JSONObject verdicts = new JSONObject();
        for (Map.Entry<ReportScope, ReadinessLevel> e : result.verdicts.entrySet()) {
            verdicts.put(e.getKey().key, e.getValue().label);
        }
        String model = ReadinessEvaluator.sanitizeLabel(Build.MODEL);
        return new JSONObject()
                .put("checks", checks)
                .put("verdicts", verdicts)
                .put("sms_reason", result.smsReason == null ? JSONObject.NULL : result.smsReason)
                .put("sdk", Build.VERSION.SDK_INT)
                .put("release", Build.VERSION.RELEASE)
                .put("model", model == null ? JSONObject.NULL : model)
                .put("vendor", snapshot.vendor == null ? JSONObject.NULL : snapshot.vendor)
                .put("vendor_checked", snapshot.vendorChecked);
    }

    /**
     * The flags are taken and cleared under the lock before any work, so a scheduleReport arriving
     * during collection or sending queues a new task instead of merging into this one.
     */
    private static void report(Context app) {
        boolean force;
        synchronized (instance) {
            force = pendingForce;
            pending = false;
            pendingForce = false;
        }
        try {
            SessionTracker tracker = SessionProvider.session(app);
            SessionSnapshot session = tracker.currentState();
            // When the tracker does not accept the session just read, nothing is sent and nothing
            // is retried until the next schedule.
            if (!tracker.isCurrent(session)) return;
            ReadinessSnapshot snapshot = collectSnapshot(app, session);
            JSONObject body = reportBody(snapshot, ReadinessEvaluator.buildReadiness(snapshot));
            // Joining the account makes a switch to another account resend an identical body; the
            // body carries no time value, so unchanged readiness gives an equal string.
            String fingerprint = session.account + "\n" + body;
            if (!force && fingerprint.equals(lastSent)) return;
            // lastSent changes only after a 2xx reply, so a failed send leaves the old fingerprint
            // and the next non-forced request tries again.
            if (!send(app, session, body)) return;
            lastSent = fingerprint;
            // The volatile field is read once, so a concurrent change between the null test and
            // the call cannot make it throw.
            Function0<Unit> listener = sentListener;
            if (listener != null) listener.invoke();
        } catch (Exception ignored) {
            // Gönderilemeyen rapor bir sonraki zamanlamada yeniden denenir.
        }
    }

    /** POST {apiBase}/device/readiness (Bearer oturum jetonu, X-Device-Id sunucu cihaz no); 2xx yanıtta true. */
    private static boolean send(Context app, SessionSnapshot session, JSONObject body) throws Exception {
        // A new connection per report; the 10 s timeouts bound how long the single worker, and the
        // timer ticks queued behind it, can be held.
        HttpURLConnection conn = (HttpURLConnection) new URL(Endpoints.apiBase(app) + "/device/readiness").openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + session.deviceId);
            if (session.device != null) conn.setRequestProperty("X-Device-Id", session.device.toString());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Only the status code is used; the response body is not read, and any non-2xx code
            // counts as failure.
            return status >= 200 && status < 300;
        } finally {
            conn.disconnect();
        }
    }
}
