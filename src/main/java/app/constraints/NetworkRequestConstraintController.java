/*
 * ConstraintController for work that requires a NetworkRequest: isConstrained checks the spec's
 * required network request, and track returns a Flow built from a TrackerBlock over the
 * constraints and this controller. isCurrentlyConstrained acts as a guard; it throws for specs
 * this controller constrains and otherwise reports false.
 */
package app.constraints;

import android.net.ConnectivityManager;

import app.devicesetup.WorkSpec;
import controllers.ConstraintController;
import coroutinecontext.EmptyCoroutineContext;
import flow.Flow;
import flowinternal.TrackerBlock;
import jvmsupport.Intrinsics;
import kotlinx.coroutines.channels.BufferOverflow;
import work.Constraints;

public final class NetworkRequestConstraintController implements ConstraintController {
    public final ConnectivityManager connectivityManager;
    /**
     * Copied from WorkConstraintsTrackers.DELAY_MILLIS, 1000 ms, at construction; the constructor
     * takes no parameter for it.
     */
    public final long delayMillis;

    public NetworkRequestConstraintController(ConnectivityManager connectivityManager) {
        long delayMillis = WorkConstraintsTrackers.DELAY_MILLIS;
        this.connectivityManager = connectivityManager;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Flow track(Constraints constraints) {
        Intrinsics.checkParameterNotNull("constraints", constraints);
        TrackerBlock block = new TrackerBlock(constraints, this, null, 5);
        BufferOverflow overflow = BufferOverflow.SUSPEND;
        EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
        // -2 requests the default buffered channel capacity
        return new Flow(block, context, -2, overflow);
    }

    @Override
    public final boolean isConstrained(WorkSpec workSpec) {
        Intrinsics.checkParameterNotNull("workSpec", workSpec);
        return workSpec.constraints.getRequiredNetworkRequest() != null;
    }

    @Override
    public final boolean isCurrentlyConstrained(WorkSpec workSpec) {
        // Example: a spec with a required network request throws here, while one without returns
        // false, so this path never marks work as blocked.
        if (isConstrained(workSpec)) {
            throw new IllegalStateException("isCurrentlyConstrained() must never be called onNetworkRequestConstraintController. isCurrentlyConstrained() is called only on older platforms where NetworkRequest isn't supported");
        }
        return false;
    }
}
