/*
 * A Runnable wrapper that lets a sync be queued. It captures the refresh flag, the plugin and the
 * plugin call, and run passes all three to the static HatipCallsPlugin.runSync on whatever thread
 * executes it.
 */
package com.telvatec.app.calls;

import com.getcapacitor.PluginCall;

/** The queued body of HatipCalls.sync. */
public final class CallSyncTask implements Runnable {
    public final boolean refresh;
    public final HatipCallsPlugin plugin;
    public final PluginCall call;

    public CallSyncTask(boolean refresh, HatipCallsPlugin plugin, PluginCall call) {
        this.refresh = refresh;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public final void run() {
        HatipCallsPlugin.runSync(refresh, plugin, call);
    }
}
