/*
 * A one-field holder for an AtomicBoolean that starts false and is shared by reference.
 */
package app.devicesetup;

import java.util.concurrent.atomic.AtomicBoolean;

/** Single-flight flag of a guarded action (TaskRunnable kind 23 clears it when the action ends). */
public final class RunGuard {
    public final AtomicBoolean running = new AtomicBoolean();
}
