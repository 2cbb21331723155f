/*
 * Two helpers: a resumable step that decodes one value from a stream and passes it to a parser,
 * and a cancel of WorkManager work by its string id.
 */
package support;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import platform.SuspendContinuation;
import streams.StreamDecoder;
import work.WorkRuntime;

public final class Closeables {
    private Closeables() {
    }

    /**
     * The suspend stream task whose state SuspendContinuation keeps: decodes one value from the
     * input and hands it to the parser step; resumed (sign bit of flags set), it returns the value
     * it was resumed with.
     */
    public static Object runStreamTask(InputStream input, StreamDecoder decoder, int index, Function2 parser, Continuation<Object> continuation) throws IOException {
        // Only a SuspendContinuation carries state; with any other continuation, the task just
        // decodes and calls the parser.
        if (continuation instanceof SuspendContinuation) {
            SuspendContinuation state = (SuspendContinuation) continuation;
            // The sign bit marks a resumption: flags 0x80000002 become 0x00000002, and the stored
            // result is returned without decoding again.
            if ((state.flags & Integer.MIN_VALUE) != 0) {
                state.flags &= Integer.MAX_VALUE;
                return state.result;
            }
            // The arguments are saved in the continuation so they are still at hand if the parser
            // suspends and the task is resumed.
            state.input = input;
            state.decoder = decoder;
            state.parser = parser;
            state.savedIndex = index;
        }
        Object value = decoder.decode(input);
        // The parser's return value, including a suspension marker, goes back to the caller
        // unchanged.
        return parser.invoke(value, continuation);
    }

    /** WorkManager's CancelWorkRunnable.forId: cancels the work with this id. */
    public static void cancelById(String id, WorkRuntime runtime) {
        // UUID.fromString throws IllegalArgumentException for a malformed id; the cancellation is
        // enqueued and not waited for.
        runtime.manager.cancelWorkById(UUID.fromString(id));
    }
}
