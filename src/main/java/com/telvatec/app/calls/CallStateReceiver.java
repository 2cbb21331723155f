/*
 * Reacts to the system phone-state broadcast by mapping its "state" extra to a CallState, then
 * acts on it twice. First it acts synchronously, through a PromptManager built over the current
 * session snapshot, tracker and assist storage. Then it acts asynchronously, through a
 * PhoneStateTask on CallRuntime's executor. A missing or unknown state ends the receiver before
 * any work.
 */
package com.telvatec.app.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import calling.CallRuntime;
import calling.CallState;
import app.calls.PromptManager;
import app.calls.AssistStorage;

import jvmsupport.Intrinsics;

import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;

import app.devicesetup.CallStateHelper;

public final class CallStateReceiver extends BroadcastReceiver {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onReceive(Context c, Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.PHONE_STATE")) {
            String state = intent.getStringExtra("state");
            // Find the call state whose name matches the broadcast state.
            Iterator it = CallState.ENTRIES.iterator();
            Object match;
            do {
                if (!it.hasNext()) {
                    match = null;
                    break;
                }
                match = it.next();
            } while (!Intrinsics.areEqual(((CallState) match).name(), state));
            CallState callState = (CallState) match;
            if (callState == null) {
                return;
            }
            String number = intent.getStringExtra("incoming_number");

            Context appLabel = c.getApplicationContext();
            SessionProvider provider = SessionProvider.INSTANCE;
            SessionTracker tracker = provider.session(appLabel);
            SessionSnapshot shared = tracker.currentState();
            AssistStorage store = new AssistStorage(appLabel);
            new PromptManager(new CallStateHelper(shared, tracker, store, appLabel)).handleEvent(callState, number);

            // goAsync keeps the broadcast pending after onReceive returns until finish is called
            // on the PendingResult. That PendingResult goes to FinishBroadcast, which travels with
            // the task.
            BroadcastReceiver.PendingResult pr = goAsync();
            FinishBroadcast finish = new FinishBroadcast(3, pr);
            CallRuntime.executor.execute(new PhoneStateTask(appLabel, callState, number, finish, 3));
        }
    }
}
