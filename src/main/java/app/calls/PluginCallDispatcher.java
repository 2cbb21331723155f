/*
 * Runnable that defers one of six HatipCallsPlugin static handlers, each taking the plugin call
 * and the plugin. The handler depends only on kind, fixed at construction, so an instance runs the
 * same handler every time it is posted.
 */
package app.calls;

import com.getcapacitor.PluginCall;
import com.telvatec.app.calls.HatipCallsPlugin;

/**
 * Chooses the plugin method by kind: 0 clear skipped, 1 request notifications, 2 resolve with the
 * status, 3 disable, 4 take call customer. Any other value (5) resets the card position.
 */
public final class PluginCallDispatcher implements Runnable {
    public final int kind;
    public final PluginCall call;
    public final HatipCallsPlugin plugin;

    /**
     * The two-argument constructor always yields kind 2; every other handler needs the
     * three-argument form, whose kind is not range-checked, so negatives or values above 5 also
     * reset the card position.
     */
    public PluginCallDispatcher(PluginCall call, HatipCallsPlugin plugin) {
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
                HatipCallsPlugin.runClearSkipped(call, plugin);
                return;
            case 1:
                HatipCallsPlugin.runRequestNotifications(call, plugin);
                return;
            case 2:
                HatipCallsPlugin.runResolveLater(call, plugin);
                return;
            case 3:
                HatipCallsPlugin.runDisable(call, plugin);
                return;
            case 4:
                HatipCallsPlugin.runTakeCallCustomer(call, plugin);
                return;
            default:
                HatipCallsPlugin.runResetCardPosition(call, plugin);
                return;
        }
    }
}
