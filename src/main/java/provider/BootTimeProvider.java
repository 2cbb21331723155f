/*
 * Every get builds a fresh timestamp from the current boot id and the milliseconds since boot,
 * deep sleep included; two timestamps can be compared only when they share a boot id.
 */
package provider;

import android.content.Context;
import android.os.SystemClock;

import app.system.BootId;
import app.upload.BootTime;

/** Now on the boot clock: this boot's id with elapsedRealtime (as ComponentFactory kind 0). */
public final class BootTimeProvider {
    public final Context context;

    public BootTimeProvider(Context context) {
        this.context = context;
    }

    public BootTime get() {
        return new BootTime(BootId.read(context), SystemClock.elapsedRealtime());
    }
}
