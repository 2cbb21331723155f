package v1;

import java.util.concurrent.Executor;

/** WorkManager's SerialExecutorImpl. */
public class j_2 extends androidx.work.impl.utils.SerialExecutorImpl {
    public j_2(Executor executor) {
        super(executor);
    }
}
