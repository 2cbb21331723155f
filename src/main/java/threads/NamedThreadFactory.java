/*
 * A thread factory where kind picks how threads are made: kind 3 defers to
 * HatipReadinessPlugin.createThread, and any other kind gets a plain Thread with the default name.
 */
package threads;

import com.telvatec.app.readiness.HatipReadinessPlugin;

import java.util.concurrent.ThreadFactory;

/** Eklentilerin adlı iş parçacığı fabrikası; kind hangi eklentinin adını kullanacağını seçer. */
public final class NamedThreadFactory implements ThreadFactory {
    private final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        switch (kind) {
            case 3:
                return HatipReadinessPlugin.createThread(runnable);
            default:
                return new Thread(runnable);
        }
    }
}
