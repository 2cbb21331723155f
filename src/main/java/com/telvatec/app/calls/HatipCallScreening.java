/*
 * Screens each call by first letting it through with a default response, then routing by
 * direction. An incoming call with a known number is treated as RINGING and handed to a
 * PromptManager built over the current session state. An outgoing call queues a TaskRunnable on
 * CallRuntime's executor with the number, which may be null. Incoming calls without a number do
 * nothing further.
 */
package com.telvatec.app.calls;

import android.content.Context;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import handlers.TaskRunnable;

import calling.CallRuntime;
import calling.CallState;
import app.calls.PromptManager;
import app.calls.AssistStorage;

import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;

import app.devicesetup.CallStateHelper;

public final class HatipCallScreening extends CallScreeningService {
    @Override
    public final void onScreenCall(Call.Details d) {
        // The response is sent before any other work, so the call proceeds whatever the later
        // steps do.
        respondToCall(d, new CallScreeningService.CallResponse.Builder().build());
        Context appContext = getApplicationContext();

        Uri handle = d.getHandle();

        String number = null;
        if (handle != null) {
            // For a tel: handle this yields the number without its scheme.
            number = handle.getSchemeSpecificPart();
        }
        int direction = d.getCallDirection();
        if (direction == Call.Details.DIRECTION_INCOMING) {
            if (number != null) {
                Context appLabel = getApplicationContext();
                SessionProvider provider = SessionProvider.INSTANCE;
                SessionTracker tracker = provider.session(appLabel);
                SessionSnapshot shared = tracker.currentState();
                AssistStorage store = new AssistStorage(appLabel);
                new PromptManager(new CallStateHelper(shared, tracker, store, appLabel)).handleEvent(CallState.RINGING, number);
                return;
            }
            return;
        }
        // 1 is DIRECTION_OUTGOING, and number may be null here. An unknown direction does nothing.
        if (direction == Call.Details.DIRECTION_OUTGOING) {
            CallRuntime.executor.execute(new TaskRunnable(10, appContext, number));
        }
    }
}
