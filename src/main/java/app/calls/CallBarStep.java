package app.calls;

import android.content.Context;

import assist.CallStateHolder;

import calling.CallRuntime;

import di.AppServices;

import host.CallHost;

/**
 * In-call bar steps by kind, run on the main thread: 2 the call-customer form was opened from the
 * bar (the pending ask moves to FORM, so takeCallCustomer hands it to the form), 3 the call is
 * over or another call came in, 4 the app was opened at home; 3 and 4 take the bar away.
 */
public final class CallBarStep implements Runnable {
    public final int kind;

    public CallBarStep(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            CallScreenHub.mode = BarMode.FORM;
            CallScreenHub.hide();
            final Context context = CallScreenHub.context;
            if (context != null) {
                CallRuntime.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PromptManager prompts = CallStateHolder.promptManager(context);
                        CallHost host = (CallHost) prompts.target;
                        String account = host.currentAccount();
                        AskPending pending = account != null ? host.promptManager.loadPending(account) : null;
                        if (pending != null) {
                            ((AppServices) host).remember(AskPending.copy(pending, AskStage.FORM, null, 64));
                        }
                    }
                });
            }
        } else {
            CallScreenHub.mode = BarMode.NONE;
            CallScreenHub.hide();
        }
    }
}
