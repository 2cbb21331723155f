/*
 * Gives the ask flow one object that joins the inherited keyed prompt store to call helpers: a
 * directory store on the application context, the signed-in account and the in-call flag.
 * directories can be built only after the super constructor has set the inherited context.
 */
package host;

import android.content.Context;

import app.calls.AssistStorage;
import app.calls.CallSyncHelper;

import assist.CallStateHolder;

import keyed.KeyedStore;

import kotlin.jvm.functions.Function0;

/**
 * What the ask flow (PromptManager kind 1) works against: the context, the prompt store
 * (promptManager, remember/forget), the directories (AssistStorage) and the signed-in account.
 * The callers also see it as ContextHolder, AppServices and KeyedStore.
 */
public final class CallHost extends KeyedStore {
    public final AssistStorage directories;

    public CallHost(Context context) {
        super(context);
        this.directories = new AssistStorage(this.context);
    }

    public final String currentAccount() {
        return CallSyncHelper.currentAccount(context);
    }

    /** Runs a prompt action; the ask flow already runs on CallRuntime.executor. */
    public final void post(Function0 action) {
        // Runs the action synchronously on the caller's thread, without the prompt lock that
        // submit takes.
        action.invoke();
    }

    /** A pending ask that cannot go on (an unanswered outgoing call) is dropped. */
    public final void discardPending(String account) {
        // Does the same as the inherited forget for that account.
        forget(account);
    }

    /**
     * Static, so it reads no host state and needs no instance.
     */
    public static void setInCall(boolean inCall) {
        CallStateHolder.setInCall(inCall);
    }
}
