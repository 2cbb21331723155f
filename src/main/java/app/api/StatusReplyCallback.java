/*
 * Adapts a one-argument Kotlin callback to HatipLocationPlugin.resolveStatusOnce. The incoming
 * value is cast to Boolean and passed along with the AtomicBoolean, plugin and call fixed at
 * construction. A non-Boolean argument throws ClassCastException.
 */
package app.api;

import com.getcapacitor.PluginCall;
import com.telvatec.app.location.HatipLocationPlugin;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

public final class StatusReplyCallback implements Function1 {
    public final AtomicBoolean enabled;
    public final HatipLocationPlugin plugin;
    public final PluginCall call;

    public StatusReplyCallback(AtomicBoolean enabled, HatipLocationPlugin plugin, PluginCall call) {
        this.enabled = enabled;
        this.plugin = plugin;
        this.call = call;
    }

    @Override public final Object invoke(Object obj) {
        PluginCall call = this.call;
        Boolean granted = (Boolean) obj;
        return HatipLocationPlugin.resolveStatusOnce(enabled, plugin, call, granted);
    }
}
