package status;

/** Passes a status message on to the screen (the update flow's c4.j_2 kind 9). */
public interface StatusReporter {
    void report(String message);
}
