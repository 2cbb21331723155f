package app.telvatec.notify;

import com.getcapacitor.PluginCall;
import com.telvatec.app.messaging.HatipSmsPlugin;

import app.function.TwoArgCallback;
import app.result.Outcome;
import app.upload.SessionSnapshot;

/** Oturum sonucunu kaynağa göre HatipSmsPlugin'deki ilgili geri çağrıya iletir. */
public final class PluginInvoker implements TwoArgCallback {
    /**
     * Source 0 routes to setSimCallback. Every other value, not just 1, routes to syncCallback.
     */
    public final int source;
    public final PluginCall call;
    public final HatipSmsPlugin plugin;

    public PluginInvoker(PluginCall call, HatipSmsPlugin plugin, int source) {
        this.source = source;
        this.call = call;
        this.plugin = plugin;
    }

    /**
     * Arguments are cast without checks. Anything other than a SessionSnapshot and an Outcome throws
     * ClassCastException.
     */
    @Override
    public Object invoke(Object a, Object k) {
        SessionSnapshot state = (SessionSnapshot) a;
        Outcome outcome = (Outcome) k;
        switch (source) {
            case 0:
                return HatipSmsPlugin.setSimCallback(call, plugin, state, outcome);
            default:
                return HatipSmsPlugin.syncCallback(call, plugin, state, outcome);
        }
    }
}
