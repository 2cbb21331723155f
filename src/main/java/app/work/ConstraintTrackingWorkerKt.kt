package app.work

import c6.e0_2
import c6.h0_2
import c6.q_2
import l1.v_2
import m0.n_2
import app.constraints.b_2
import app.constraints.j_2
import app.devicesetup.p_2

/**
 * Exposed as a static field so Java callers read the tag directly.
 */
@JvmField
val TAG: String = v_2.f("ConstraintTrkngWrkr")

// Collects the tracker's flow for the given work until the first matching state and returns its code.
suspend fun awaitResult(tracker: j_2, params: p_2): Int {
    return (h0_2.e(e0_2(3, q_2(tracker.b(params), n_2(params, null, 1)))) as b_2).a
}
