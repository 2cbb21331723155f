/*
 * Immutable wrapper around one message string; equality and hash depend on that message alone.
 */
package app.update;

public final class Refused {
    public final String message;

    public Refused(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Refused)) return false;
        Refused that = (Refused) o;
        if (!java.util.Objects.equals(this.message, that.message)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Needs a non-null message, while equals accepts null.
        return message.hashCode();
    }

    @Override
    public String toString() {
        return "Refused(message=" + message + ")";
    }
}
