/*
 * Shared constants and a launcher for watching one work spec's constraints. listen creates a new
 * Job, launches a TrackerBlock over the tracker, spec and listener in a scope built from the
 * dispatcher plus that Job, and returns the Job, so each watch has its own Job.
 */
package app.constraints;

import androidx.work.Logger;
import app.devicesetup.WorkSpec;
import contexts.ContextCombiner;
import coroutinecore.CoroutineBuilders;
import coroutinecore.CoroutineDispatcher;
import coroutinecore.Job;
import flowinternal.TrackerBlock;
import jvmsupport.Intrinsics;

public abstract class WorkConstraintsTrackers {
    public static final String TAG;
    /**
     * 1000 ms; NetworkRequestConstraintController copies it as its delay.
     */
    public static final long DELAY_MILLIS;

    static {
        String tag = Logger.tagWithPrefix("WorkConstraintsTracker");
        Intrinsics.checkExpressionNotNull("tagWithPrefix(\"WorkConstraintsTracker\")", tag);
        TAG = tag;
        DELAY_MILLIS = 1000L;
    }

    public static final Job listen(WorkConstraintsTracker tracker, WorkSpec workSpec, CoroutineDispatcher dispatcher, ConstraintListener listener) {
        Intrinsics.checkParameterNotNull("<this>", tracker);
        Intrinsics.checkParameterNotNull("dispatcher", dispatcher);
        Intrinsics.checkParameterNotNull("listener", listener);
        Job job = new Job();
        CoroutineBuilders.launch(CoroutineBuilders.createScope(ContextCombiner.plus(dispatcher, job)), null, null, new TrackerBlock(tracker, workSpec, listener, null, 6), 3);
        return job;
    }
}
