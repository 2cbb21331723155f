/*
 * The background body for a phone-state broadcast. It looks up the prompt manager for the context,
 * passes it the state and the number, and then always invokes done.
 */
package com.telvatec.app.calls;

import android.content.Context;

import assist.CallStateHolder;

import calling.CallState;

import kotlin.jvm.functions.Function0;

/** Kind 3: runs the ask flow for a phone-state event, then calls done (finishes the broadcast). */
public final class PhoneStateTask implements Runnable {
    public final Context context;
    public final CallState state;
    public final String number;
    public final Function0 done;
    public final int kind;

    public PhoneStateTask(Context context, CallState state, String number, Function0 done, int kind) {
        this.context = context;
        this.state = state;
        this.number = number;
        this.done = done;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The finally makes done run even when handleEvent throws, so the pending broadcast is
        // always finished and never left open.
        try {
            CallStateHolder.promptManager(context).handleEvent(state, number);
        } finally {
            done.invoke();
        }
    }
}
