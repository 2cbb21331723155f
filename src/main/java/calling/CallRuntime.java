/*
 * Holds process-wide call state in static fields created when the class loads: one named worker
 * thread and one shared CallInfo. rejectAsk shows how callers use them. It takes the application
 * context on the calling thread, then does every prompt-store read and write on the executor so
 * that this work never overlaps.
 */
package calling;

import android.content.Context;

import app.calls.AskPending;
import app.calls.CallInfo;
import app.calls.CallRecordTask;
import app.calls.PromptManager;

import assist.CallStateHolder;

import host.CallHost;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The calls' background thread and the state of the call under way. */
public final class CallRuntime {
    /** One thread, so call events are handled in the order they came. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "hatip-arayan"));
    public static final CallInfo callInfo = new CallInfo();

    private CallRuntime() {
    }

    /** "Hayır" on the ask notification: counts a decline for the pending number and forgets the ask. */
    public static void rejectAsk(Context context) {
        // The application context outlives any activity or receiver passed in, so the queued task
        // can safely hold it until it runs.
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            PromptManager prompts = CallStateHolder.promptManager(app);
            CallHost host = (CallHost) prompts.target;
            String account = host.currentAccount();
            // With no signed-in account there is no ask to decline, and the task ends without
            // recording anything.
            if (account == null) {
                return;
            }
            AskPending pending = host.promptManager.loadPending(account);
            if (pending != null) {
                new CallRecordTask(prompts, account, pending).invoke();
            }
        });
    }
}
