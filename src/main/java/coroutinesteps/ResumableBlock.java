/*
 * Subclasses write each state-machine step in runStep and may throw IOException from it.
 * invokeSuspend cannot throw checked exceptions, so it rethrows the IOException as an
 * UncheckedIOException, whose getCause returns the original.
 */
package coroutinesteps;

import coroutinecontext.Resumable;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** kotlin.coroutines.jvm.internal.ContinuationImpl with invokeSuspend named runStep. */
public abstract class ResumableBlock extends ContinuationImpl {
    public ResumableBlock(Resumable completion) {
        super(completion);
    }

    public abstract Object runStep(Object result) throws java.io.IOException;

    @Override
    protected final Object invokeSuspend(Object result) {
        try {
            return runStep(result);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
