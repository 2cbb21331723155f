package intents;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

/** The settings screens to try, in order (kotlin listOf): here the one given. */
public final class SettingsIntents {
    private SettingsIntents() {
    }

    public static List<Intent> candidates(Intent intent) {
        return Collections.singletonList(intent);
    }
}
