/*
 * Static entry points for Java callers. launch replaces a null context with the empty context and
 * a null start with DEFAULT, then runs block.launched with the new coroutine's scope.
 */
package coroutinecore

import flowinternal.TrackerBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** kotlinx.coroutines builders: createScope = CoroutineScope(context), launch = launch$default. */
object CoroutineBuilders {
    @JvmStatic
    fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: TrackerBlock, mask: Int): kotlinx.coroutines.Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT) { block.launched(this) }
}
