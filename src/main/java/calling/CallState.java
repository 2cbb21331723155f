/*
 * Reordering these constants changes the ordinals that callers read. ENTRIES gives the constants
 * as a fixed-size list for lookup by index.
 */
package calling;

import java.util.Arrays;
import java.util.List;

/** Phone states by their PHONE_STATE names (TelephonyManager.EXTRA_STATE_*); the ordinals are read. */
public enum CallState {
    RINGING,
    OFFHOOK,
    IDLE;

    public static final List<CallState> ENTRIES = Arrays.asList(values());
}
