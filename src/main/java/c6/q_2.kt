package c6

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onEach
import m0.n_2

/** upstream.onEach(action). */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class q_2(private val upstream: Flow<Any?>, private val action: n_2) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.onEach { action.invoke(it) }.collect(collector)
}
