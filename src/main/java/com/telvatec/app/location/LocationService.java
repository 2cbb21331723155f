/*
 * Runs location sharing as a foreground service driven by start commands. START, or a restart with
 * a null intent while a run is stored as active, calls startTracking. startTracking posts the
 * ongoing notification, opens a new generation in the TrackingState, publishes status to the
 * static TrackerState and queues StartSessionTask on the single-thread executor. Work carries the
 * generation it was created for, and stopTracking and onDestroy bump the generation. Both also
 * release the location listener and handler thread and record the run's end. Starts and stops are
 * logged as JSON lines to logcat and to tracking.jsonl.
 */
package com.telvatec.app.location;

import app.api.ContinueResult;

import handlers.TaskRunnable;

import platform.PlatformHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import app.api.LocationSuppliers;
import androidx.core.app.NotificationCompat;
import kotlin.NoWhenBranchMatchedException;

import com.telvatec.app.MainActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import kotlin.collections.MapsKt;

import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.calls.NotificationChannels;
import calling.StateChangeTask;

import app.api.ComponentFactory;
import app.api.LiveSessionManager;
import tracking.Proceed;
import app.api.RunKey;
import app.api.SampleTask;
import app.api.ServiceLocationCallback;
import app.api.StartSessionTask;
import app.api.StopSessionTask;
import app.api.Stopped;
import app.api.TrackingState;
import app.api.TrackingStatus;
import app.api.Warn;

import jvmsupport.Intrinsics;

import state.TrackerState;

import app.hatip.core.IsoDateTime;

import kotlin.text.Regex;

import kotlin.io.FilesKt;

import access.TrackerAccess;

import app.upload.ActiveClosing;
import app.upload.SessionProvider;
import app.upload.TrackingRun;

import app.devicesetup.RunTracker;

public final class LocationService extends Service {
    /**
     * Process-wide status shared by service instances. runKey and status are written under its
     * lock, and a Warn changes status only while runKey equals the run's RunKey.
     */
    public static final TrackerState tracker = new TrackerState();
    public static final Lazy lazyHolder;
    public HandlerThread handlerThread;
    public Handler handler;
    public ServiceLocationCallback locationListener;
    /**
     * Holds the generation counter, enabled and stopped flags, start time and sent count under its
     * lock. Tasks are submitted through runLaterIfCurrent or runIfCurrent together with the
     * generation they were created for.
     */
    public final TrackingState sessionTracker = new TrackingState(new LocationSuppliers(8));
    /**
     * Single thread, so start, sample and stop tasks run one at a time in submission order; it is
     * shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Lazy mainExecutor = LazyKt.lazy(new ComponentFactory(this, 3));
    /**
     * Set from the priority string in startTracking: 102 for "balanced", otherwise 100.
     */
    public int locationPriority = 100;
    public String priority = "high";
    public final Lazy locationClientHolder = LazyKt.lazy(new ComponentFactory(this, 4));

    static {
        LocationSuppliers init = new LocationSuppliers(9);
        lazyHolder = LazyKt.lazy(init);
    }

    /**
     * Returns the capacity percent only when it lies in 0 to 100. Any other reading, and a missing
     * BatteryManager, gives null.
     */
    public final Integer getBatteryLevel() {
        Object service = getSystemService(BatteryManager.class);

        if (service == null) {
            return null;
        }
        Integer value = Integer.valueOf(((BatteryManager) service).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        if (value >= 0 && value < 101) {
            return value;
        }
        return null;
    }

    /**
     * Puts the service in the foreground first, then returns early if a listener exists and the
     * priority is unchanged. Otherwise it tears down the old listener, opens a new generation and
     * queues StartSessionTask for it. restarted only reaches the log and the task.
     */
    public final void startTracking(String priority, boolean restarted) {
        int sdk = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26; the channel is created before the
        // notification that names it is posted.
        if (sdk >= 26) {

            Object nm = getSystemService(NotificationManager.class);
            PlatformHelper.doNothing();
            NotificationChannel channel = NotificationChannels.createLocationChannel();
            ((NotificationManager) nm).createNotificationChannel(channel);
        }
        Intent open = new Intent(this, MainActivity.class);
        int count = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, count);
        Intent stop = new Intent(this, LocationService.class);
        stop.setAction("com.telvatec.app.location.STOP");
        // Request code 1 keeps this PendingIntent distinct from the activity one at 0. The stop
        // intent carries no epoch, so onStartCommand treats it as a user stop.
        PendingIntent stopIntent = PendingIntent.getService(this, 1, stop, count);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "konum_paylasimi");
        builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
        builder.setContentTitle("TelvaTec: konumunuz firman\u0131zla payla\u015f\u0131l\u0131yor");
        builder.setContentText("Tur bitince durdurun. Dokunarak uygulamay\u0131 a\u00e7\u0131n.");
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        builder.addAction(0, "Durdur", stopIntent);
        Notification notification = builder.build();
        // API 29 and later pass the location foreground type explicitly; earlier versions use the
        // two-argument form.
        if (sdk >= 34) {

            startForeground(42, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else if (sdk >= 29) {

            startForeground(42, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(42, notification);
        }
        // A repeated START with the same priority while a listener is registered only reposts the
        // notification. A new priority, or no listener, rebuilds everything.
        if (this.locationListener != null && Intrinsics.areEqual(this.priority, priority)) {
            return;
        }
        int priorityId = 100;
        releaseResources();
        this.priority = priority;
        // Any value other than "balanced" maps to 100, so an unknown priority string behaves like
        // "high" while still being stored and logged as given.
        if (Intrinsics.areEqual(priority, "balanced")) {
            priorityId = 102;
        }
        this.locationPriority = priorityId;
        TrackingState ver = this.sessionTracker;
        // Once onDestroy has set stopped, the generation is only read, not bumped, and enabled is
        // left as it is, so no new run state is opened.
        synchronized (ver.lock) {
            if (ver.stopped) {
                priorityId = ver.generation;
            } else {
                // Example: generation 4 becomes 5, enabled goes true, startedAt comes from the
                // tracker's clock and sentCount resets to 0, so work keyed to 5 belongs to this
                // run.
                int d = ver.generation + 1;
                ver.generation = d;
                ver.enabled = true;
                ver.startedAt = ((Number) ver.clock.invoke()).longValue();
                ver.sentCount = 0L;
                priorityId = ver.generation;
            }
        }
        Integer batteryLevel = getBatteryLevel();
        TrackingState current = this.sessionTracker;
        // Status is published only if the generation taken above is still current. The RunKey ties
        // later Warn updates to that generation.
        if (current.isCurrent(priorityId)) {
            TrackerState state = tracker;
            RunKey token = new RunKey(this.sessionTracker, priorityId);

            synchronized (state.lock) {
                state.runKey = token;
                state.status = new TrackingStatus(true, priority, null, batteryLevel, 60);
            }
        }
        // The battery level may be null; logEvent writes null values as JSON null.
        Pair priorityParam = new Pair("priority", priority);
        Pair batteryParam = new Pair("battery", batteryLevel);
        BatteryManager bm = getSystemService(BatteryManager.class);

        Boolean charging = (bm == null) ? Boolean.FALSE : Boolean.valueOf(bm.isCharging());
        Pair chargingParam = new Pair("charging", charging);
        Pair restartedParam = new Pair("restarted", restarted);
        Map params = MapsKt.mapOf(
                priorityParam, batteryParam, chargingParam, restartedParam
        );
        this.logEvent("start", params);
        TrackingState session = this.sessionTracker;
        ExecutorService sender = this.executor;
        StartSessionTask task = new StartSessionTask(this, priorityId, restarted, priority);
        // StartSessionTask queues behind any earlier work on the single thread and carries this
        // run's generation.
        session.runLaterIfCurrent(priorityId, sender, task);
    }

    public final LiveSessionManager getLocationClient() {
        return (LiveSessionManager) this.locationClientHolder.getValue();
    }

    /**
     * Computes the fix age in milliseconds from the two elapsed-realtime clocks. Example: now at
     * 5,000,000,000 ns and the fix at 3,500,000,000 ns give 1500 ms. acceptsSample then decides by
     * generation and age before SampleTask is queued.
     */
    public final void handleLocation(Location location, int gen) {
        long age = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
        TrackingState session = this.sessionTracker;
        if (!session.acceptsSample(gen, age)) {
            return;
        }
        ExecutorService sender = this.executor;
        SampleTask sample = new SampleTask(this, location, gen, age);
        session.runLaterIfCurrent(gen, sender, sample);
    }

    /**
     * Builds one JSON object holding event, an ISO timestamp in "at" and each map entry, with null
     * values turned into JSONObject.NULL. It prints the object to logcat and appends it plus a
     * newline to tracking.jsonl. Map entries are put last, so a key named "at" or "event" would
     * replace those values. A failed file write goes to ContinueResult.failure rather than being
     * thrown here.
     */
    public final void logEvent(String event, Map map) {
        JSONObject json;
        try {
            json = new JSONObject().put("event", event);
            Regex iso = IsoDateTime.ISO_PATTERN;
            long now = System.currentTimeMillis();
            json = json.put("at", IsoDateTime.formatIsoMillis(now));
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    value = JSONObject.NULL;
                }
                json.put(key, value);
            }
        } catch (JSONException e) {
            // put throws JSONException for a non-finite number or a null key; sneakyThrow rethrows
            // it without a throws clause.
            throw sneakyThrow(e);
        }

        Log.i("HatipLocation", json.toString());
        try {
            File log = new File(getFilesDir(), "tracking.jsonl");

            String value = json.toString() + "\n";
            FilesKt.appendText(log, value, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            ContinueResult.failure(t);
        }
    }

    /**
     * Start-only service: binding is not offered, so null is returned.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Marks the session stopped and bumps the generation under the lock before the executor is
     * shut down, so stopTracking queues nothing further and startTracking opens no new run. It
     * then records the run's end with the current error, releases location resources, closes an
     * ACTIVE run under LiveSessionManager.LOCK and waits up to 5 seconds for queued tasks.
     */
    @Override
    public final void onDestroy() {
        TrackingState session = this.sessionTracker;
        ExecutorService sender = this.executor;
        synchronized (session.lock) {
            session.stopped = true;
            session.enabled = false;
            session.generation = session.generation + 1;
        }
        // shutdown lets tasks already queued finish, and awaitTermination below blocks for at most
        // 5 seconds while they do.
        sender.shutdown();
        TrackerState state = tracker;
        TrackingState session2 = this.sessionTracker;
        // Passing the current status error keeps any message recorded by a Warn as the run's end
        // reason.
        String reason = state.status.error;
        state.finishRun(session2, reason);
        releaseResources();
        try {
            RunTracker util = TrackerAccess.from(this);
            Object lock = LiveSessionManager.LOCK;
            boolean closed = false;
            synchronized (lock) {
                TrackingRun active = util.activeSession();
                // Only an ACTIVE run is closed. prefetch runs outside the lock, and only when a
                // run was actually closed.
                if (active != null && active.phase == ActiveClosing.ACTIVE) {
                    util.closeSession(active);
                    closed = true;
                }
            }
            if (closed) {
                SessionProvider.prefetch(this);
            }
        } catch (Throwable t) {
            ContinueResult.failure(t);
        }
        try {
            ExecutorService pool = this.executor;
            TimeUnit seconds = TimeUnit.SECONDS;
            pool.awaitTermination(5L, seconds);
        } catch (Throwable t) {
            ContinueResult.failure(t);
        }
        super.onDestroy();
    }


    /**
     * Dispatches on action. START begins tracking with the given priority, defaulting to "high".
     * STOP without an epoch is a user stop, and STOP with an epoch ends tracking only if it names
     * the current run. A null intent, as on a sticky restart, resumes the stored active run or
     * stops the service.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            // The hash only preselects a branch; the equals checks confirm the action. Unmatched
            // actions fall through to START_STICKY.
            int code = action.hashCode();
            if (code != -1112859605) {
                if (code == 656838393 && action.equals("com.telvatec.app.location.STOP")) {
                    String epoch = intent.getStringExtra("epoch");
                    if (epoch == null) {
                        this.stopTracking("user_stop", null, true);
                        return Service.START_NOT_STICKY;
                    }
                    TrackingState session = this.sessionTracker;

                    kotlin.Pair sessionEpoch;
                    // lastSessionInfo's first value must equal the current generation and its
                    // second value must equal the epoch. Example: info (5, "e1") with generation 5
                    // and epoch "e1" ends the session, while an epoch from an earlier run is
                    // ignored.
                    if (session.enabled && (sessionEpoch = session.lastSessionInfo) != null && ((Number) sessionEpoch.getFirst()).intValue() == session.generation && Intrinsics.areEqual(sessionEpoch.getSecond(), epoch)) {
                        this.stopTracking("session_ended", null, false);
                    } else if (!this.sessionTracker.enabled) {
                        this.stopSelf();
                    }

                    // Still enabled here means the epoch did not match, so tracking continues and
                    // START_STICKY is returned below.
                    if (!this.sessionTracker.enabled) {
                        return Service.START_NOT_STICKY;
                    }
                }
            } else if (action.equals("com.telvatec.app.location.START")) {
                String priority = intent.getStringExtra("priority");
                this.startTracking(priority != null ? priority : "high", false);
                return Service.START_STICKY;
            }

            return Service.START_STICKY;
        }
        // A null intent reaches here when the system restarts the sticky service. restarted=true
        // is passed on so the start log and task can tell a resume apart.
        RunTracker runTracker = TrackerAccess.from(this);

        TrackingRun activeSession = runTracker.activeSession();
        if (activeSession == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        startTracking(activeSession.priority, true);
        return Service.START_STICKY;
    }

    /**
     * Can be called repeatedly. It removes the listener if one is set, drops pending handler work
     * and quits the handler thread. It then nulls all three, so startTracking's listener check
     * sees no listener.
     */
    public final void releaseResources() {
        ServiceLocationCallback callback = this.locationListener;
        if (callback != null) {
            // Unregister the current listener from the fused location client.
            // The unregister result is ignored, so a failure here goes unreported.
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
        }
        this.locationListener = null;
        Handler h = this.handler;
        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }
        HandlerThread ht = this.handlerThread;
        if (ht != null) {
            ht.quitSafely();
        }
        this.handlerThread = null;
        this.handler = null;
    }

    /**
     * Proceed does nothing. Warn writes its message as the shared status error, but only while
     * this run's RunKey is the published one. Stopped posts a StateChangeTask to the main executor
     * through runIfCurrent with this generation. Any other result throws.
     */
    public final void handleSessionEvent(app.util.ResultUtil result, int gen) {
        if (result.equals(Proceed.INSTANCE)) {
            return;
        }
        if (result instanceof Warn) {
            TrackerState state = tracker;
            RunKey token = new RunKey(this.sessionTracker, gen);

            String message = ((Warn) result).message;
            synchronized (state.lock) {
                if (Intrinsics.areEqual(state.runKey, token)) {
                    // copy() with error=message
                    state.status = TrackingStatus.copy(
                            state.status,
                            0L, null, message, 0, 111
                    );
                }
            }
            return;
        }
        if (result instanceof Stopped) {
            TrackingState cache = this.sessionTracker;
            StateChangeTask task = new StateChangeTask(3, this, result);
            cache.runIfCurrent(gen, (Executor) mainExecutor.getValue(), task);
            return;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Tears down location updates, disables the session and bumps the generation before logging.
     * Then it picks the end reason, records it in the shared status and queues StopSessionTask
     * with that generation unless onDestroy has already stopped the session.
     */
    public final void stopTracking(String reason, String name, boolean resubmit) {
        this.releaseResources();
        TrackingState cache = this.sessionTracker;
        int gen;
        synchronized (cache.lock) {
            cache.enabled = false;
            int next = cache.generation + 1;
            cache.generation = next;
            gen = cache.generation;
        }
        Pair reasonParam = new Pair("reason", reason);
        Integer sent = tracker.status.sent;
        Pair sentParam = new Pair("sent", sent);
        Integer batteryLevel = this.getBatteryLevel();
        Pair battery = new Pair("battery", batteryLevel);

        BatteryManager bm = getSystemService(BatteryManager.class);
        Boolean charging = (bm == null) ? Boolean.FALSE : Boolean.valueOf(bm.isCharging());
        Pair chargingParam = new Pair("charging", charging);
        Map map = MapsKt.mapOf(reasonParam, sentParam, battery, chargingParam);
        this.logEvent("stop", map);
        TrackerState state = tracker;
        String errorMsg;
        // Reason order: a user stop records no error; otherwise an explicit name wins, then an
        // existing status error, then the reason itself. Example: stopTracking("session_ended",
        // null, false) with no prior error records "session_ended".
        if (Intrinsics.areEqual(reason, "user_stop")) {
            errorMsg = null;
        } else if (name != null) {
            errorMsg = name;
        } else {
            errorMsg = state.status.error;
            if (errorMsg == null) {
                errorMsg = reason;
            }
        }
        state.finishRun(this.sessionTracker, errorMsg);
        TrackingState session = this.sessionTracker;
        Executor sender = this.executor;
        StopSessionTask task = new StopSessionTask(resubmit, this, gen);
        // Checked under the same lock onDestroy holds while setting stopped, so a task is never
        // submitted after onDestroy has marked the session stopped and moved on to shut the
        // executor down.
        synchronized (session.lock) {
            if (!session.stopped) {
                sender.execute(new TaskRunnable(12, session, task));
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged; the
        // declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
