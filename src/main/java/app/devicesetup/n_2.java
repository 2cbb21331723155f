/*
 * Wraps the given executor in a SerialExecutorImpl, which runs the submitted tasks one at a time
 * in the order they were submitted.
 */
package app.devicesetup;

import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.concurrent.Executor;

/** WorkManager's WorkManagerTaskExecutor: b = the serial task executor. */
public class n_2 implements w1.a_2 {
    public final SerialExecutorImpl b;

    public n_2(Executor backgroundExecutor) {
        this.b = new SerialExecutorImpl(backgroundExecutor);
    }
}
