package com.getcapacitor.plugin;

import com.getcapacitor.PluginCall;
import com.telvatec.app.calls.HatipCallsPlugin;

/** The app's own lambda (not Capacitor's): the queued body of HatipCalls.sync. */
public final class d_2 implements Runnable {
    public final boolean refresh;
    public final HatipCallsPlugin plugin;
    public final PluginCall call;

    public d_2(boolean refresh, HatipCallsPlugin plugin, PluginCall call) {
        this.refresh = refresh;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public final void run() {
        HatipCallsPlugin.runSync(refresh, plugin, call);
    }
}
