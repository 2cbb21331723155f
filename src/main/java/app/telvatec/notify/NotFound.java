/*
 * The two shared instances stand for the two kinds of miss. The private constructor allows no
 * others, so callers can compare by identity, and toString gives the kind's name.
 */
package app.telvatec.notify;

/** The server does not know the attempt (notFound) or could not be asked (unavailable). */
public final class NotFound implements LookupResult {
    public static final NotFound notFound = new NotFound("notFound");
    public static final NotFound unavailable = new NotFound("unavailable");

    private final String name;

    private NotFound(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
