/*
 * Runnable that defers one of three HatipCallsPlugin static handlers, each given the plugin call,
 * the plugin and a number string. Since all three constructors take the same types, the argument
 * order alone picks the handler; kind stores that choice and run switches on it.
 */
package app.calls;

import com.getcapacitor.PluginCall;
import com.telvatec.app.calls.HatipCallsPlugin;

public final class HatipCallsTask implements Runnable {
    /**
     * The constructors set only 0, 1 or 2; any value other than 0 or 1 reaches runMatchLocal.
     */
    public final int kind;
    public final PluginCall call;
    public final HatipCallsPlugin plugin;
    public final String number;

    public HatipCallsTask(PluginCall call, HatipCallsPlugin plugin, String number) {
        // kind 0 runs runSaveCallDraft (saveCallDraft).
        kind = 0;
        this.call = call;
        this.plugin = plugin;
        this.number = number;
    }

    public HatipCallsTask(HatipCallsPlugin plugin, PluginCall call, String number) {
        // kind 2 reaches the default branch, runMatchLocal (matchLocal).
        kind = 2;
        this.plugin = plugin;
        this.call = call;
        this.number = number;
    }

    public HatipCallsTask(HatipCallsPlugin plugin, String number, PluginCall call) {
        // kind 1 runs runFinishEnable (finishEnable).
        kind = 1;
        this.plugin = plugin;
        this.number = number;
        this.call = call;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HatipCallsPlugin.runSaveCallDraft(call, plugin, number);
                return;
            case 1:
                HatipCallsPlugin.runFinishEnable(call, plugin, number);
                return;
            default:
                HatipCallsPlugin.runMatchLocal(call, plugin, number);
                return;
        }
    }
}
