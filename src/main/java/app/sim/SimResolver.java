/*
 * A pure pass-through: selected, possibly null, goes to SimUtils.readiness unchanged and its
 * result is returned as is.
 */
package app.sim;

import android.content.Context;

import app.telvatec.notify.LookupResult;

/** The job runner's name for SimUtils.readiness. */
public final class SimResolver {
    private SimResolver() {}

    public static LookupResult resolve(Context context, Integer selected) {
        return sim.SimUtils.readiness(context, selected);
    }
}
