/*
 * Value outcome for a stopped run, carrying a reason code and an optional message for the user.
 * Equality and hashing use both fields, so the same reason with different messages gives unequal
 * outcomes.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import outcome.ResultUtil;

/** Outcome: tracking stopped, with a reason and an optional user-facing message. */
public final class Stopped extends ResultUtil {
        @NonNull public final String reason;
        @Nullable public final String message;
        /**
         * The one-argument form leaves message null, so new Stopped("no_run") equals new
         * Stopped("no_run", null).
         */
        public Stopped(@NonNull String reason) {
            this.reason = reason;
            this.message = null;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Stopped)) {
                return false;
            }
            Stopped other = (Stopped) o;
            if (!Objects.equals(reason, other.reason)) {
                return false;
            }
            if (!Objects.equals(message, other.message)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Relies on reason being non-null, as annotated. A null message contributes 0.
            int result = reason.hashCode() * 31;
            return result + (message == null ? 0 : message.hashCode());
        }

        @NonNull
        @Override
        public final String toString() {
            return "Stopped(reason=" + reason + ", message=" + message + ")";
        }

        public Stopped(@NonNull String reason, @Nullable String message) {
            this.reason = reason;
            this.message = message;
        }
    }
