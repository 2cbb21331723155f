/*
 * Shows details of a calling customer in two ways, as a notification and as a card drawn over
 * other apps, and removes both again. showOverlayIfPermitted checks the overlay permission and
 * posts a BannerShowTask to the main thread. showCard builds the card, picks its colors and
 * vertical position, adds it to the window manager, and records it in static fields. It also
 * registers a close-dialogs receiver and schedules timeoutTask. hideCard undoes each of those
 * steps. dismissAll and logEvent cancel notifications and advance requestCounter, which marks show
 * requests made before a dismissal.
 */
package app.calls;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import handlers.TaskRunnable;
import platform.PlatformHelper;
import tasks.DismissRunnable;

import assist.CardSlot;
import kotlin.Pair;

import com.telvatec.app.MainActivity;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

/**
 * Every member is static, so all card and notification state is shared across the process and only
 * one card at a time is tracked.
 */
public final class CallCardManager {
    /**
     * Fixed ids let dismissAll pick these notifications out of all active ones.
     */
    private static final int NOTIF_CALL_ID = 4201;
    private static final int NOTIF_SWIPE_ID = 4202;
    /**
     * dismissAll cancels any active notification whose id lies between this base and 5323, both
     * included.
     */
    private static final int NOTIF_DECLINE_BASE = 4300;

    /**
     * showOverlayIfPermitted reads this as a token and logEvent increments it, so a token taken
     * before a dismissal no longer equals the current value.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * cardView, currentCall and currentPlacement are set together once the card is added to the
     * window manager, and hideCard clears them together.
     */
    public static LinearLayout cardView = null;
    public static CallerInfo currentCall = null;
    public static AdLayout currentPlacement = null;

    public static boolean isShowing = false;
    public static long shownAt = 0L;
    /**
     * showCard posts this with whatever remains of the 90 s window, and hideCard removes it first.
     */
    public static final DismissRunnable timeoutTask = new DismissRunnable(4);

    public static CallerInfo pendingCall = null;
    public static boolean hasPending = false;
    public static Runnable dismissRunnable = null;

    public static kotlin.Pair pendingPair = null;
    /**
     * Holds the context and receiver for close-system-dialogs broadcasts. While it is non-null,
     * showCard does not register again; hideCard unregisters it and sets it back to null.
     */
    public static kotlin.Pair closeReceiver = null;
    public static CallerInfo lastCall = null;
    /** TelephonyManager and its call-state callback, registered by BannerShowTask while a card is up. */
    public static Pair receiverHolder = null;
    public static boolean callStateReceived = false;

    public static void showCallNotification(Context context, CallerInfo info, boolean addCloseHint) {
        Context ctx = context.getApplicationContext();
        r5.g_2.b(ctx);

        // On API 26+ a channel must exist before a notification is posted on it, so the channels
        // are created on every call.
        createNotificationChannels(ctx);

        // addCloseHint selects both the channel and a low rather than high priority.
        String channelId = addCloseHint ? "arayan_musteri_kartli" : "arayan_musteri";

        // Used only as the public version: the full notification is private, so a secure lock
        // screen shows this generic title instead of the caller's details.
        NotificationCompat.Builder publicBuilder = new NotificationCompat.Builder(ctx, channelId);
        publicBuilder.setSmallIcon(android.R.drawable.sym_call_incoming);
        publicBuilder.setContentTitle("Bir müşteri arıyor");
        Notification dummy = publicBuilder.build();

        // With no name, the title falls back to the number of customers sharing the number, e.g.
        // count 3 gives "3 müşteride kayıtlı numara".
        String title = "Ar\u0131yor: " + (info.name != null ? info.name : info.count + " m\u00fc\u015fteride kay\u0131tl\u0131 numara");
        // Null when there is no order number, which leaves the notification without content text;
        // the status label is appended only when present.
        String orderLine = info.orderNo != null
                ? "Son sipariş #" + info.orderNo + (info.statusLabel != null ? " · " + info.statusLabel : "")
                : null;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
        builder.setSmallIcon(android.R.drawable.sym_call_incoming);
        builder.setContentTitle(title);
        builder.setContentText(orderLine);
        builder.setPriority(addCloseHint ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_STATUS);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setPublicVersion(dummy);
        builder.setContentIntent(buildOpenIntent(ctx, NOTIF_CALL_ID));
        // The system removes the notification after 90 s, the same span the overlay card stays up.
        builder.setTimeoutAfter(90000L);
        Notification notif = builder.build();

        // Nothing is posted when the user has blocked notifications. A SecurityException from
        // notify is swallowed, so the caller gets no signal in either case.
        if (NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
            try {
                NotificationManagerCompat.from(ctx).notify(NOTIF_CALL_ID, notif);
            } catch (SecurityException unused) {
            }
        }
    }

    /**
     * Returns false without scheduling anything when drawing over other apps is not granted. True
     * only means the show task was posted, not that the card appeared.
     */
    public static boolean showOverlayIfPermitted(Context context, CallerInfo dbResult, boolean autoClose) {
        Context ctx = context.getApplicationContext();
        r5.g_2.b(ctx);
        if (!Settings.canDrawOverlays(ctx.getApplicationContext())) {
            return false;
        }
        // The counter value at request time travels with the task, so it can be compared with the
        // counter when the task runs.
        int token = requestCounter.get();
        BannerShowTask showTask = new BannerShowTask(token, dbResult, ctx, autoClose);
        mainHandler.post(showTask);
        return true;
    }

    /**
     * Can be called when no card is shown, since each step checks for null first.
     */
    public static void hideCard() {
        // Removing the pending timeout first stops it from firing after a manual close.
        mainHandler.removeCallbacks(timeoutTask);

        Runnable runnable = dismissRunnable;
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
        dismissRunnable = null;
        pendingCall = null;
        isShowing = false;

        // An unregister failure is caught and discarded, so the view below is still removed.
        kotlin.Pair rc = closeReceiver;
        if (rc != null) {
            Context c = (Context) rc.getFirst();
            BroadcastReceiver r = (BroadcastReceiver) rc.getSecond();
            try {
                c.unregisterReceiver(r);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        closeReceiver = null;

        // The static references are cleared before removeView, so if removal throws, the state
        // still reports no card.
        if (cardView != null) {
            LinearLayout view = cardView;
            cardView = null;
            currentCall = null;
            currentPlacement = null;
            try {
                view.getContext().getSystemService(android.view.WindowManager.class).removeView(view);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }

    /**
     * Cancels the call and swipe notifications plus the decline id range and leaves all other ids
     * alone. logEvent runs first; it also cancels the call notification and increments
     * requestCounter.
     */
    public static void dismissAll(Context context) {
        r5.g_2.e("context", context);
        Context ctx = context.getApplicationContext();
        r5.g_2.b(ctx);
        logEvent(ctx, "kapatildi", "uygulama");

        NotificationManager mgr = ctx.getSystemService(NotificationManager.class);
        if (mgr != null) {
            try {
                // Each notification is cancelled with its own tag, because cancel matches on tag
                // and id together.
                for (StatusBarNotification sbn : mgr.getActiveNotifications()) {
                    int id = sbn.getId();
                    if (id == NOTIF_CALL_ID || id == NOTIF_SWIPE_ID) {
                        mgr.cancel(sbn.getTag(), sbn.getId());
                    } else if (id >= NOTIF_DECLINE_BASE && id < 5324) {
                        mgr.cancel(sbn.getTag(), sbn.getId());
                    }
                }
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }

    /**
     * Besides posting the event task, this cancels the call notification and increments
     * requestCounter, so a show token read earlier no longer matches.
     */
    public static void logEvent(Context context, String event, String source) {
        Context ctx = context.getApplicationContext();
        NotificationManagerCompat.from(ctx).cancel(NOTIF_CALL_ID);
        requestCounter.incrementAndGet();
        TaskRunnable task = new TaskRunnable(11, event, source);
        mainHandler.post(task);
    }

    /**
     * Does nothing below API 26, where channels do not exist, or when the notification service is
     * unavailable.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager mgr = context.getSystemService(NotificationManager.class);
        if (mgr == null) {
            return;
        }

        platform.PlatformHelper.doNothing();
        // Three channels are created, and each is passed through PlatformHelper.silence before it
        // is registered.
        NotificationChannel c1 = PlatformHelper.createCallerChannel();
        PlatformHelper.silence(c1);
        mgr.createNotificationChannel(c1);

        platform.PlatformHelper.doNothing();
        NotificationChannel c2 = NotificationChannels.createCallerChannel();
        PlatformHelper.silence(c2);
        mgr.createNotificationChannel(c2);

        platform.PlatformHelper.doNothing();
        NotificationChannel c3 = NotificationChannels.createCevapsizChannel();
        PlatformHelper.silence(c3);
        mgr.createNotificationChannel(c3);
    }

    /**
     * The request code keeps PendingIntents for different notifications apart. 0x10000000 is
     * FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a non-activity context. 0x0C000000
     * combines FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE, so the extras are refreshed on reuse.
     */
    public static PendingIntent buildOpenIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("com.telvatec.app.OPEN", "calls")
                .addFlags(0x10000000);
        return PendingIntent.getActivity(context, requestCode, intent, 0x0C000000);
    }

    /**
     * lifecycleMillis must use the SystemClock.uptimeMillis clock, because the 90 s timeout is
     * measured against it below.
     */
    public static void showCard(Context context, CallerInfo info, ScreenMetrics metrics, AdLayout placement, CallKind callKind, long callMillis, long lifecycleMillis) {
        Float normXs = 48.0f;
        CardSpec spec;
        // The first placement sits at 27% of screen height (2400 px gives 648) with normal size
        // and no expansion. The others are compact and expanded, offset by font scale and density:
        // fontScale 1.3 and density 2.75 give (0.3*42+225)*2.75 ≈ 653 px, and scales below 1 add
        // nothing.
        switch (placement.ordinal()) {
            case 0:
                spec = new CardSpec((int) (metrics.heightPx * 0.27), false, false);
                break;
            case 1:
            case 2:
                int heightPx = (int) ((Math.max(0.0f, metrics.fontScale - 1.0f) * 42.0f + 201.0f + 24.0f) * metrics.density);
                spec = new CardSpec(heightPx, true, true);
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

        DpConverter dpConverter = new DpConverter(context, 0);
        boolean isDense = spec.compact;
        // Compact cards scale their padding by 0.75.
        float lineSpacing = isDense ? 0.75f : 1.0f;

        int nightModeStart = -1;
        int nightModeEnd = -1;

        UiModeManager uiMode = context.getSystemService(UiModeManager.class);
        Object mode = null;
        if (uiMode != null) {
            try {
                mode = uiMode.getNightMode();
            } catch (Throwable th) {
                mode = ResultKt.createFailure(th);
            }
        }
        // If reading the night mode fails, modeInt is null and the configuration's night bit
        // decides below.
        Integer modeInt = mode instanceof kotlin.Result.Failure ? null : (Integer) mode;
        // Custom schedule (mode 3) is only readable on API 30+
        if (modeInt != null && modeInt == 3 && Build.VERSION.SDK_INT >= 30) {
            nightModeStart = -1;
            try {
                r5.g_2.b(uiMode);
                LocalTime startTime = uiMode.getCustomNightModeStart();
                // Start and end become minutes since midnight, e.g. 22:30 is 1350. If either read
                // fails, its value stays -1 and the schedule is ignored.
                nightModeStart = startTime.getHour() * 60 + startTime.getMinute();
                LocalTime endTime = uiMode.getCustomNightModeEnd();
                nightModeEnd = endTime.getHour() * 60 + endTime.getMinute();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }

        Calendar now = Calendar.getInstance();
        int currentMinuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        int uiModeValue = context.getResources().getConfiguration().uiMode;
        boolean isNightActive;

        // Mode 2 forces dark and mode 1 forces light. Otherwise a readable custom schedule
        // decides: start 1320 and end 360 wrap, so 1410 and 300 are dark while 720 is light; equal
        // start and end count as no schedule. Without a schedule, the configuration's
        // UI_MODE_NIGHT_YES bit decides.
        if (modeInt != null && modeInt == 2) {
            isNightActive = true;
        } else if (modeInt != null && modeInt == 1) {
            isNightActive = false;
        } else {
            // A schedule whose start is after its end wraps past midnight
            isNightActive = (modeInt != null && modeInt == 3 && nightModeStart != -1 && nightModeEnd != -1 && nightModeStart != nightModeEnd)
                    ? (nightModeStart < nightModeEnd ? (currentMinuteOfDay < nightModeEnd && nightModeStart <= currentMinuteOfDay) : (currentMinuteOfDay >= nightModeStart || currentMinuteOfDay < nightModeEnd))
                    : (uiModeValue & 0x30) == 32;
        }

        // Each color takes its first value for the dark theme and its second for the light theme.
        int colorBackground = Color.parseColor(isNightActive ? "#303030" : "#fcfcfc");
        int colorAccent = Color.parseColor(isNightActive ? "#8fb4ff" : "#1f5fd1");
        int colorText = Color.parseColor(isNightActive ? "#f2f4f8" : "#16243b");
        int colorMuted = Color.parseColor(isNightActive ? "#b8c2d3" : "#4a5a72");

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(1);

        float defaultTextSize = isDense ? 12.0f : 14.0f;
        String headerText = "Bir müşteri arıyor";
        TextView headerView = createLabel(context, headerText, defaultTextSize, colorAccent, true);
        textColumn.addView(headerView);

        float nameTextSize = isDense ? 18.0f : 24.0f;
        String displayName = info.name != null ? info.name : (info.count + " m\u00fc\u015fteride kay\u0131tl\u0131 numara");
        TextView nameView = createLabel(context, displayName, nameTextSize, colorText, true);
        // Long names are cut to one line with an ellipsis, so the card height stays fixed.
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        textColumn.addView(nameView);

        String orderLine = info.orderNo != null ? "Son sipariş #" + info.orderNo + (info.statusLabel != null ? " · " + info.statusLabel : "") : null;
        if (orderLine != null) {
            float orderTextSize = isDense ? 14.0f : 16.0f;
            TextView orderView = createLabel(context, orderLine, orderTextSize, colorMuted, false);
            orderView.setMaxLines(1);
            orderView.setEllipsize(TextUtils.TruncateAt.END);
            textColumn.addView(orderView);
        }

        TextView closeButton = new TextView(context);
        closeButton.setText("\u2715");
        closeButton.setTextSize(2, isDense ? 18.0f : 22.0f);
        closeButton.setTextColor(colorMuted);
        closeButton.setGravity(17);
        // Both minimums are 48 dp, so the close glyph keeps a full-size touch target.
        closeButton.setMinWidth(((Number) dpConverter.toPx(normXs)).intValue());
        closeButton.setMinHeight(((Number) dpConverter.toPx(normXs)).intValue());
        closeButton.setContentDescription("Kart\u0131 kapat");
        closeButton.setOnClickListener(new CloseClickListener());

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(0);
        // A horizontal row with children centered vertically. The text column gets width 0 and
        // weight 1, so it takes whatever space the close button leaves.
        rootLayout.setGravity(16);

        int paddingHorizontal = ((Number) dpConverter.toPx(18.0f * lineSpacing)).intValue();
        int paddingVertical = ((Number) dpConverter.toPx(12.0f * lineSpacing)).intValue();
        // The right padding is a fixed 6 dp, because the close button brings its own 48 dp touch
        // area.
        rootLayout.setPadding(paddingHorizontal, paddingVertical, ((Number) dpConverter.toPx(6.0f)).intValue(), paddingVertical);

        GradientDrawable background = new GradientDrawable();
        background.setColor(colorBackground);
        background.setCornerRadius(((Number) dpConverter.toPx(18.0f)).intValue());
        background.setStroke(((Number) dpConverter.toPx(Float.valueOf(3.0f))).intValue(), colorAccent);
        rootLayout.setBackground(background);

        rootLayout.setElevation(((Number) dpConverter.toPx(8.0f)).intValue());
        rootLayout.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        rootLayout.addView(closeButton, new LinearLayout.LayoutParams(-2, -2));

        rootLayout.setContentDescription("Bir müşteri arıyor: " + (info.name != null ? info.name : (info.count + " m\u00fc\u015fteride kay\u0131tl\u0131 numara")));

        // The card spans the display width minus a 12 dp margin on each side.
        int cardWidth = context.getResources().getDisplayMetrics().widthPixels - ((Number) dpConverter.toPx(12.0f)).intValue() * 2;
        AssistStorage assistStorage = new AssistStorage(context);
        // The full-screen placement saves its position under a different key than the other
        // placements.
        CardSlot targetStyle = placement == AdLayout.FULL_SCREEN ? CardSlot.FULL : CardSlot.TOP;

        String styleKey = AssistStorage.locationKey(targetStyle);
        // NaN is the default and marks that no position has been saved.
        float savedFraction = assistStorage.prefs.getFloat(styleKey, Float.NaN);
        Float savedFractionVal = savedFraction;
        if (savedFractionVal.isNaN()) savedFractionVal = null;

        int defaultYOffset = spec.offsetY;
        int presetY = defaultYOffset;

        // A position saved by the user is stored as a fraction of the screen height
        if (savedFractionVal != null) {
            // The card is measured at its exact width with unbounded height, so yRange knows its
            // real height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(cardWidth, 1073741824);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            rootLayout.measure(widthSpec, heightSpec);

            Bounds yRange = CardGeometry.yRange(placement, metrics, rootLayout.getMeasuredHeight());
            float yFraction = savedFractionVal;
            if (!Float.isNaN(yFraction)) {
                float targetPos = yFraction * metrics.heightPx;
                if (Float.isNaN(targetPos)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                // The saved fraction is multiplied by the screen height and clamped, e.g. 0.4 of
                // 2400 px is 960, then coerced into yRange.
                presetY = RangesKt.coerceIn(Math.round(targetPos), yRange.min, yRange.max);
            }
        }

        // 2038 is TYPE_APPLICATION_OVERLAY and -3 is a translucent pixel format. Flags 786472
        // combine NOT_FOCUSABLE, NOT_TOUCH_MODAL, WATCH_OUTSIDE_TOUCH and SHOW_WHEN_LOCKED, so the
        // card never takes input focus and touches outside it reach the app below.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(cardWidth, -2, 2038, 786472, -3);
        // 49 is TOP | CENTER_HORIZONTAL, so y is measured down from the top edge.
        layoutParams.gravity = 49;
        layoutParams.y = presetY;
        boolean useExpanded = spec.expanded;

        if (useExpanded) {
            // 256 is FLAG_LAYOUT_IN_SCREEN. Together with no fitted insets and short-edge cutout
            // mode, the expanded card may sit under the status bar and the cutout.
            layoutParams.flags |= 256;
            if (Build.VERSION.SDK_INT >= 30) {
                layoutParams.setFitInsetsTypes(0);
            }
            if (Build.VERSION.SDK_INT >= 28) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        final WindowManager windowManager = context.getSystemService(WindowManager.class);
        ScreenState screenState = new ScreenState(ViewConfiguration.get(context).getScaledTouchSlop());

        // The listener gets the layout params, storage and slot so it can move the card and save
        // where it ends up.
        CardTouchListener touchListener = new CardTouchListener(rootLayout, screenState, layoutParams, placement, metrics, assistStorage, targetStyle, windowManager);
        rootLayout.setOnTouchListener(touchListener);

        // If addView throws a RuntimeException, it is swallowed: no state is recorded, no receiver
        // is registered and no timeout is scheduled.
        try {
            windowManager.addView(rootLayout, layoutParams);
            // The logged spec carries the y offset actually used, not the placement default.
            CardSpec normalizedSpec = new CardSpec(presetY, isDense, useExpanded);

            String timestamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
            String logLine = CardGeometry.describe(
                    metrics,
                    callKind,
                    callMillis,
                    placement,
                    normalizedSpec,
                    timestamp,
                    savedFractionVal != null
            );
            Log.i("HatipArayan", logLine);

            cardView = rootLayout;
            currentCall = info;
            currentPlacement = placement;
            shownAt = lifecycleMillis;

            // Registered only once per shown card; exported because the broadcast comes from the
            // system.
            if (closeReceiver == null) {
                BroadcastReceiver closeReceiverInstance = new CloseDialogsReceiver();
                try {
                    ContextCompat.registerReceiver(context, closeReceiverInstance, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"), ContextCompat.RECEIVER_EXPORTED);
                    closeReceiver = new kotlin.Pair(context, closeReceiverInstance);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            }

            Handler mainHandlerInstance = mainHandler;
            Runnable runnable = timeoutTask;
            // The card hides itself 90 s after lifecycleMillis
            long totalDuration = 90000L - (SystemClock.uptimeMillis() - lifecycleMillis);
            // If lifecycleMillis was 5 s ago, the delay is 85000 ms. If more than 90 s have
            // passed, the negative result is clamped to 0 and the card hides on the next loop
            // pass.
            long triggerDelay = totalDuration < 0 ? 0L : totalDuration;
            mainHandlerInstance.postDelayed(runnable, triggerDelay);

        } catch (RuntimeException unused) {
        }
    }

    /**
     * Sizes are in sp (unit 2), and bold keeps the label's existing typeface family.
     */
    public static final TextView createLabel(Context context, String text, float size, int color, boolean bold) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(2, size);
        tv.setTextColor(color);
        if (bold) {
            tv.setTypeface(tv.getTypeface(), 1);
        }
        return tv;
    }
}
