package c6

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** FlowKt: e = first(). */
object h0_2 {
    @JvmStatic
    suspend fun e(flow: Flow<Any?>): Any? = flow.first()
}
