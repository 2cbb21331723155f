package app.util

import app.api.LocationSuppliers
import app.util.c_2

/**
 * Iterator over a generator sequence.
 *
 * `state` is -2 before the first value, -1 when the next value still has to be
 * computed, 0 when the sequence is exhausted and 1 when `nextValue` is ready.
 */
class SequenceIterator(private val generator: c_2) : Iterator<Any?> {
    private var state: Int = -2
    private var nextValue: Any? = null

    private fun computeNext() {
        // The first value comes from the seed supplier, later ones from the previous value; a null
        // result ends the sequence.
        nextValue = if (state == -2) (generator.b as LocationSuppliers).invoke() else (generator.c as ValueCallbacks).h(nextValue as Any)
        state = if (nextValue == null) 0 else 1
    }

    override fun next(): Any? {
        val next: Any
        if (state < 0) {
            computeNext()
        }

        if (state == 0) {
            throw NoSuchElementException()
        } else {
            next = nextValue as Any
            // Marks the value consumed so the next call computes another.
            state = -1
            return next
        }
    }
    

    override fun hasNext() : Boolean {
        if (state < 0) {
            computeNext()
        }
        return state == 1
    }

}
