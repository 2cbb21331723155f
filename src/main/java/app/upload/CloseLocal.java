package app.upload;

import app.devicesetup.f_2;

/**
 * Carries no data; INSTANCE is the shared value to pass.
 */
public final class CloseLocal extends f_2 {
    public static final CloseLocal INSTANCE = new CloseLocal();

    @Override
    public final String toString() {
        return "CloseLocal";
    }
}
