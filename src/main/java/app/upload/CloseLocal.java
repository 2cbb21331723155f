/*
 * CloseOrReport variant that holds no data and is used through its single INSTANCE.
 */
package app.upload;

public final class CloseLocal extends CloseOrReport {
    public static final CloseLocal INSTANCE = new CloseLocal();

    @Override
    public final String toString() {
        return "CloseLocal";
    }
}
