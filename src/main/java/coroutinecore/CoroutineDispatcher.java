package coroutinecore;

/** kotlinx.coroutines.CoroutineDispatcher. */
public abstract class CoroutineDispatcher extends kotlinx.coroutines.CoroutineDispatcher {
}
