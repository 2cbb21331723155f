/*
 * Serves CallbackController for one call event. The account comes from the session captured with
 * the event, the enabled state and directory come from AssistStorage, and actions run on the main
 * thread through one shared Handler. It also mirrors the in-call state to CallStateHolder and
 * starts a call-log sync once the call goes idle.
 */
package app.devicesetup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import app.calls.AssistStorage;
import app.calls.CallSyncHelper;
import app.calls.CallbackController;
import app.calls.DirectorySnapshot;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;

import assist.CallStateHolder;

import kotlin.jvm.functions.Function0;

/**
 * The CallbackController of a phone-state broadcast or a screened call: the session seen when the
 * event came, the account's directory, and the main thread for the customer card.
 */
public final class CallStateHelper implements CallbackController {
    /**
     * The field is static, so every instance posts to the same main-looper Handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The handler concurrent.HandlerExecutor posts to (its default kind). */
    public final Object stateStore = mainHandler;

    public final SessionSnapshot state;
    public final SessionTracker tracker;
    public final AssistStorage storage;
    public final Context context;

    public CallStateHelper(SessionSnapshot state, SessionTracker tracker, AssistStorage storage, Context context) {
        this.state = state;
        this.tracker = tracker;
        this.storage = storage;
        this.context = context;
    }

    @Override
    public void setInCall(boolean inCall) {
        CallStateHolder.setInCall(inCall);
    }

    /** The account only while the tracker still reports this session as current. */
    @Override
    public String currentAccount() {
        String account = state.account;
        // isCurrent is asked only when the session has an account; if either check fails, the
        // result is null.
        return account != null && tracker.isCurrent(state) ? account : null;
    }

    /** After a call the call log has new rows: a sync (3 s later, directory kept up to an hour) queues their outcomes. */
    @Override
    public void onIdle() {
        CallSyncHelper.enqueueSync(CallSyncHelper.INSTANCE, context, 0L, 4);
    }

    @Override
    public boolean isEnabled(String account) {
        return storage.isEnabled(account);
    }

    @Override
    public DirectorySnapshot directory(String account) {
        return storage.loadDirectory(account);
    }

    /** Something can be shown when notifications are on or the card may be drawn over other apps. */
    @Override
    public boolean canShow() {
        // Returns false only when notifications are off and overlays are not allowed.
        return NotificationManagerCompat.from(context).areNotificationsEnabled() || Settings.canDrawOverlays(context);
    }

    @Override
    public void post(Function0 action) {
        // The method reference adapts Function0 to Runnable and discards the result of invoke;
        // Handler.post queues the action, so it runs after post returns.
        mainHandler.post(action::invoke);
    }
}
