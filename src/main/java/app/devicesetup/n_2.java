package app.devicesetup;

import java.util.concurrent.Executor;

import v1.j_2;

/** WorkManager's WorkManagerTaskExecutor: b = the serial task executor. */
public class n_2 implements w1.a_2 {
    public final j_2 b;

    public n_2(Executor backgroundExecutor) {
        this.b = new j_2(backgroundExecutor);
    }
}
