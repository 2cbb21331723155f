package lambdas;

import com.telvatec.app.calls.HatipCallsPlugin;

/** Kind 4: the plug-in's in-call listener; passes the new flag to onInCallChanged (the "callState" event). */
public final class InCallListenerFn implements q5.l_2 {
    public final int kind;
    public final HatipCallsPlugin plugin;

    public InCallListenerFn(int kind, HatipCallsPlugin plugin) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final Object h(Object inCall) {
        return HatipCallsPlugin.onInCallChanged(plugin, (Boolean) inCall);
    }
}
