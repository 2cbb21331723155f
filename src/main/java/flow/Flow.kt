/*
 * A cold flow of constraint states. Each collect runs the tracker block afresh inside
 * callbackFlow, and its values pass through a buffer of the given capacity. When a real context is
 * given, the upstream runs there through flowOn; when the context is empty, the upstream runs in
 * the collector's own context.
 */
package flow

import app.constraints.ConstraintState
import flowinternal.TrackerBlock
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlin.coroutines.CoroutineContext

/** callbackFlow(block) with the given context and capacity (-2 = buffered; overflow SUSPEND). */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class Flow(
    private val block: TrackerBlock,
    private val context: CoroutineContext,
    private val capacity: Int,
    private val overflow: BufferOverflow,
) : kotlinx.coroutines.flow.Flow<ConstraintState> {
    private val delegate = callbackFlow<ConstraintState> { block.produce(this) }
        .buffer(capacity)
        .let { if (context === coroutinecontext.EmptyCoroutineContext || context === kotlin.coroutines.EmptyCoroutineContext) it else it.flowOn(context) }

    override suspend fun collect(collector: FlowCollector<ConstraintState>) = delegate.collect(collector)
}
