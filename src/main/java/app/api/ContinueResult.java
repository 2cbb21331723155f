/*
 * Stateless outcome meaning tracking continues. Use the shared INSTANCE, which prints as
 * "Continue".
 */
package app.api;

import androidx.annotation.NonNull;

import outcome.ResultUtil;

/** Outcome: tracking goes on. */
public final class ContinueResult extends ResultUtil {
        public static final ContinueResult INSTANCE = new ContinueResult();

        @NonNull @Override public String toString() { return "Continue"; }
    }
