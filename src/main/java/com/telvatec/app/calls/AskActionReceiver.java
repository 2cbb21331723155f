/*
 * Handles a broadcast for the ASK_NO action by passing the context to CallRuntime.rejectAsk; any
 * other action is ignored.
 */
package com.telvatec.app.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import calling.CallRuntime;

import jvmsupport.Intrinsics;

public final class AskActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context c, Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), "com.telvatec.app.ASK_NO")) {
            CallRuntime.rejectAsk(c);
        }
    }
}
