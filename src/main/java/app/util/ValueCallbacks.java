/*
 * StatusReporter whose report forwards to h, which dispatches on kind: kind 5 hands the value to a
 * LiveSessionCallbacks of kind 5 on the same target and returns its result, kind 9 queues a
 * message for the prompt, and other kinds throw IllegalStateException.
 */
package app.util;

import app.update.UpdatePrompt;

import handlers.TaskRunnable;

import status.StatusReporter;

/**
 * One-argument functions told apart by kind. 9: the update prompt's status reporter; h(message)
 * posts the message as a toast on the main thread (TaskRunnable kind 25).
 */
public final class ValueCallbacks implements StatusReporter {
    public final int kind;
    public final Object target;

    public ValueCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object h(Object value) {
        switch (kind) {
            case 5:
                // The live seq lane's reservation store (ClockState.clock), see LiveSessionCallbacks kind 5.
                return new app.api.LiveSessionCallbacks(5, target).invoke(value);
            case 9: {
                UpdatePrompt prompt = (UpdatePrompt) target;
                // The message is posted to the prompt's handler rather than shown here, so report
                // returns at once; the value must be a String or the cast throws.
                prompt.handler.post(new TaskRunnable(25, prompt, (String) value));
                return null;
            }
            default:
                throw new IllegalStateException("ValueCallbacks kind " + kind);
        }
    }

    @Override
    public final void report(String message) {
        h(message);
    }
}
