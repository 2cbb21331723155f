/*
 * Hands a runnable to execute on the implementer's field b, after casting the implementer to n_2.
 */
package w1;

import app.devicesetup.n_2;

public interface a_2 {
    default void a(Runnable runnable) {
        ((n_2) this).b.execute(runnable);
    }
}
