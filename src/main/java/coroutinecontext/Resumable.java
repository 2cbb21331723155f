package coroutinecontext;

import kotlin.coroutines.Continuation;

/** kotlin.coroutines.Continuation. */
public interface Resumable extends Continuation<Object> {
}
