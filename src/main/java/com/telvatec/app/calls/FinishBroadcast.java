/*
 * Ends a broadcast that goAsync kept alive. invoke calls finish on the captured PendingResult once
 * the async work is over, and the class has the shape of a Unit-returning function so it can be
 * passed as a completion callback.
 */
package com.telvatec.app.calls;

import android.content.BroadcastReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 3: finishes the phone-state broadcast that goAsync kept alive. */
public final class FinishBroadcast implements Function0<Unit> {
    public final int kind;
    public final BroadcastReceiver.PendingResult result;

    public FinishBroadcast(int kind, BroadcastReceiver.PendingResult result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public Unit invoke() {
        result.finish();
        return Unit.INSTANCE;
    }
}
