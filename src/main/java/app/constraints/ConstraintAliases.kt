package app.constraints

import kotlinx.coroutines.flow.FlowCollector

/** The collector of combined constraint states (SuspendInvokeLambda.kt). */
typealias SuspendFlow = FlowCollector<Candidate>

/** One controller's constraint state. */
typealias Candidate = ConstraintState
