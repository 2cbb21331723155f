/*
 * Holds the suspend bodies behind the constraint-tracking flows, and the constructor used decides
 * which body can run. produce feeds a callbackFlow channel from a ConnectivityManager network
 * callback that races a timeout. launched forwards a tracker's states for one work spec to a
 * listener.
 */
package flowinternal

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.constraints.ConstraintListener
import app.constraints.ConstraintState
import app.constraints.ConstraintsNotMet
import app.constraints.Defaults
import app.constraints.NetworkRequestConstraintController
import app.constraints.WorkConstraintsTracker
import app.devicesetup.WorkSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import work.Constraints
import kotlin.coroutines.Continuation

/**
 * The constraint trackers' suspend blocks, by kind.
 * 5: NetworkRequestConstraintController.track: network callback for the required request; not met
 *    (reason 7, constraint connectivity) when no network shows up within delayMillis or it is lost.
 * 6: WorkConstraintsTrackers.listen: hands every state of the spec to the listener.
 */
class TrackerBlock private constructor(
    private val kind: Int,
    private val constraints: Constraints?,
    private val controller: NetworkRequestConstraintController?,
    private val tracker: WorkConstraintsTracker?,
    private val spec: WorkSpec?,
    private val listener: ConstraintListener?,
) {
    /**
     * Keeps only constraints and controller; produce needs a block built this way, because its !!
     * throws NullPointerException on the other form.
     */
    constructor(constraints: Constraints, controller: NetworkRequestConstraintController, completion: Continuation<*>?, kind: Int) :
        this(kind, constraints, controller, null, null, null)

    /**
     * Keeps tracker, spec and listener, which launched requires.
     */
    constructor(tracker: WorkConstraintsTracker, spec: WorkSpec, listener: ConstraintListener, completion: Continuation<*>?, kind: Int) :
        this(kind, null, null, tracker, spec, listener)

    suspend fun produce(scope: ProducerScope<ConstraintState>) {
        val request = constraints!!.getRequiredNetworkRequest()
        // When no specific request is required, closing the channel ends the flow without emitting
        // any state.
        if (request == null) {
            scope.channel.close()
            return
        }
        val manager: ConnectivityManager = controller!!.connectivityManager
        // The timeout wins only if no callback comes first: with delayMillis 1000 and capabilities
        // reported at 300 ms, NONE is sent and this child is cancelled before it sends not met.
        val timeout = scope.launch {
            delay(controller.delayMillis)
            scope.send(ConstraintsNotMet(7))
        }
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Callbacks run on the connectivity thread, outside the coroutine, and send suspends,
            // so each value goes out through a new child of the scope.
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                timeout.cancel()
                scope.launch { scope.send(Defaults.NONE) }
            }

            override fun onLost(network: Network) {
                timeout.cancel()
                scope.launch { scope.send(ConstraintsNotMet(7)) }
            }
        }
        manager.registerNetworkCallback(request, callback)
        // awaitClose keeps the producer alive until the collector cancels or the channel closes;
        // then the timeout is stopped and the callback is unregistered from the
        // ConnectivityManager.
        scope.awaitClose {
            timeout.cancel()
            manager.unregisterNetworkCallback(callback)
        }
    }

    suspend fun launched(scope: CoroutineScope) {
        // Suspends for as long as the tracked flow runs, passing each state together with the spec
        // to the listener.
        tracker!!.track(spec!!).collect { listener!!.onConstraintChanged(spec, it) }
    }
}
