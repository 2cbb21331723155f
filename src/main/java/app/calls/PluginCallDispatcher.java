package app.calls;

import com.getcapacitor.PluginCall;
import com.telvatec.app.calls.HatipCallsPlugin;

/**
 * Chooses the plugin method by kind: 0 check permissions, 1 request permissions, 2 get status, 3
 * open settings, 4 enable. Any other value runs disable.
 */
public final class PluginCallDispatcher implements Runnable {
    public final int kind;
    public final PluginCall call;
    public final HatipCallsPlugin plugin;

    public PluginCallDispatcher(PluginCall call, HatipCallsPlugin plugin) {
        // The two-argument constructor always means get status.
        kind = 2;
        this.call = call;
        this.plugin = plugin;
    }

    public PluginCallDispatcher(HatipCallsPlugin plugin, PluginCall call, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HatipCallsPlugin.runCheckPermissions(call, plugin);
                return;
            case 1:
                HatipCallsPlugin.runRequestPermissions(call, plugin);
                return;
            case 2:
                HatipCallsPlugin.runGetStatus(call, plugin);
                return;
            case 3:
                HatipCallsPlugin.runOpenSettings(call, plugin);
                return;
            case 4:
                HatipCallsPlugin.runEnable(call, plugin);
                return;
            default:
                HatipCallsPlugin.runDisable(call, plugin);
                return;
        }
    }
}
