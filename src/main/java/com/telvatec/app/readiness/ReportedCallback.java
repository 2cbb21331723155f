/*
 * A kind-tagged callback. invoke switches on kind: for 8 it casts target to HatipReadinessPlugin
 * and calls the static notifyReported, and for any other kind it does nothing. In every case it
 * returns Unit.
 */
package com.telvatec.app.readiness;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/** Tür numarasına göre hedefini çağıran geri çağrı. kind 8: HatipReadiness "reported" olayı. */
public final class ReportedCallback implements Function0<Unit> {
    private final int kind;
    private final Object target;

    public ReportedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 8:
                HatipReadinessPlugin.notifyReported((HatipReadinessPlugin) target);
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
