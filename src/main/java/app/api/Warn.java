/*
 * Outcome that keeps tracking going while carrying a message for the user. Equality and hash
 * depend only on the message, so two Warns with the same text are equal.
 */
package app.api;

import androidx.annotation.NonNull;

import java.util.Objects;

import outcome.ResultUtil;

/** Outcome: tracking goes on, but a warning message is shown. */
public final class Warn extends ResultUtil {
        @NonNull public final String message;
        public Warn(@NonNull String message) { this.message = message; }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Warn)) {
                return false;
            }
            Warn other = (Warn) o;
            if (!Objects.equals(message, other.message)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Relies on message being non-null, as annotated. Equal messages always give equal
            // hashes.
            return message.hashCode();
        }

        @NonNull
        @Override
        public final String toString() {
            return "Warn(message=" + message + ")";
        }
    }
