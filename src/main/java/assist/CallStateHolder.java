/*
 * Static holder of the in-call flag with change listeners, plus helpers that build a PromptManager
 * and reset the shared CallInfo. setInCall stores the flag first and then calls listeners one
 * after another on the calling thread.
 */
package assist;

import android.content.Context;

import app.calls.CallInfo;
import app.calls.PromptManager;

import calling.CallRuntime;

import host.CallHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function1;

/** Whether a call is up, who listens for that (the plug-in's "callState" event), and the ask flow's PromptManager. */
public final class CallStateHolder {
    /** Function1 listeners, each called with the new in-call flag. */
    public static final List<Object> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile so a flag set on one thread is seen by isInCall on any other without locking.
     */
    private static volatile boolean inCall;

    private CallStateHolder() {
    }

    /**
     * The context is not used; the answer is the last value given to setInCall, false before any
     * call.
     */
    public static boolean isInCall(Context context) {
        return inCall;
    }

    /** Stores the flag; listeners hear only a change. */
    public static void setInCall(boolean value) {
        if (inCall == value) {
            return;
        }
        inCall = value;
        // The copy-on-write list lets listeners add or remove themselves during this loop, which
        // sees the list as it was when it began; each listener must be a Function1 or the cast
        // throws.
        for (Object listener : listeners) {
            ((Function1) listener).invoke(value);
        }
    }

    /** The ask flow's PromptManager (kind 1, on a CallHost of the application). */
    public static PromptManager promptManager(Context context) {
        return new PromptManager(new CallHost(context));
    }

    /** Forgets what was noted about the current call (on disable). */
    public static void clear(Context context) {
        // Resets the shared CallInfo in place, so every holder of CallRuntime.callInfo sees the
        // cleared fields.
        CallInfo state = CallRuntime.callInfo;
        state.phoneNumber = null;
        state.contactName = null;
        state.isCallback = false;
        state.handled = false;
    }
}
