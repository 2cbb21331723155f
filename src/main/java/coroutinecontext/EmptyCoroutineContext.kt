package coroutinecontext

import kotlin.coroutines.CoroutineContext

/** kotlin.coroutines.EmptyCoroutineContext. */
object EmptyCoroutineContext : CoroutineContext by kotlin.coroutines.EmptyCoroutineContext
