package c6

import app.constraints.b_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance

/** Merged flow operators by kind; 3 = filterIsInstance<ConstraintsNotMet>(). */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class e0_2(private val kind: Int, private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = when (kind) {
        3 -> upstream.filterIsInstance<b_2>().collect(collector)
        else -> throw IllegalStateException("e0_2 kind $kind")
    }
}
