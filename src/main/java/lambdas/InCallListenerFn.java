/*
 * A Kotlin lambda object that forwards the in-call flag to the plug-in and returns whatever
 * onInCallChanged returns.
 */
package lambdas;

import com.telvatec.app.calls.HatipCallsPlugin;

import kotlin.jvm.functions.Function1;

/** Kind 4: the plug-in's in-call listener; passes the new flag to onInCallChanged (the "callState" event). */
public final class InCallListenerFn implements Function1 {
    public final int kind;
    public final HatipCallsPlugin plugin;

    public InCallListenerFn(int kind, HatipCallsPlugin plugin) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final Object invoke(Object inCall) {
        // The argument must be a Boolean or null; anything else throws ClassCastException.
        return HatipCallsPlugin.onInCallChanged(plugin, (Boolean) inCall);
    }
}
