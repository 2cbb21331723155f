/*
 * A shared lock object and a raw, initially empty ArrayList, which is not thread-safe on its own.
 */
package work;

import java.util.ArrayList;

/** WorkManager's Processor: the execution listeners, guarded by lock. */
public final class WorkProcessor {
    public final Object lock = new Object();
    public final ArrayList listeners = new ArrayList();
}
