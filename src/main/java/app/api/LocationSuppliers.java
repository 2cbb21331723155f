package app.api;

import android.os.SystemClock;

import java.util.UUID;

import kotlin.jvm.functions.Function0;

/**
 * The location code's merged Function0 lambdas, chosen by kind.
 * 5: live sharing enabled check (always true).
 * 6: no-op block for SessionTracker.acquire (returns Unit).
 * 7: new random id (run id, sample_id, heartbeat_id).
 * 8: clock (SystemClock.elapsedRealtime()).
 * 9: the live API client (LiveApi).
 */
public final class LocationSuppliers implements Function0 {
    public final int kind;

    public LocationSuppliers(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 5:
                return Boolean.TRUE;
            case 6:
                return kotlin.Unit.INSTANCE;
            case 7:
                return UUID.randomUUID().toString();
            case 8:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 9:
                return LiveApi.INSTANCE;
            default:
                throw new IllegalStateException("LocationSuppliers kind " + this.kind);
        }
    }
}
