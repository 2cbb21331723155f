package platform;

import coroutinecontext.Resumable;

import coroutinesteps.ResumableBlock;

import kotlin.jvm.functions.Function2;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Ref;

import streams.StreamDecoder;

import support.Closeables;

/**
 * Holds the locals of a suspended runStreamTask call between steps.
 */
public final class SuspendContinuation extends ResumableBlock {
    public InputStream input;
    public StreamDecoder decoder;
    public Function2 parser;
    public Ref.ObjectRef decoderConfig;
    public Ref.ObjectRef secondHolder;
    public int savedIndex;
    public int savedCount;
    public Object result;
    public int flags;

    public SuspendContinuation(Resumable completion) {
        super(completion);
    }

    @Override
    public final Object runStep(Object result) throws IOException {
        this.result = result;
        // The sign bit in flags is set before re-entering runStreamTask with this object as its
        // continuation.
        this.flags |= Integer.MIN_VALUE;
        return Closeables.runStreamTask(null, null, 0, null, this);
    }
}
