/*
 * ThreadFactory that ignores kind and always delegates to HatipCallsPlugin.newIoThread, so every
 * thread it makes is whatever that method builds for the runnable.
 */
package assist;

import com.telvatec.app.calls.HatipCallsPlugin;

import java.util.concurrent.ThreadFactory;

/** Kind 1: the plug-in's worker thread, made by HatipCallsPlugin.newIoThread ("hatip-arayan-eklenti"). */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return HatipCallsPlugin.newIoThread(runnable);
    }
}
