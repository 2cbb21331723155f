/*
 * Maps a stored preference string to an Appearance by scanning all the values.
 */
package prefs;

import core.Appearance;

public final class AppearanceLookup {
    private AppearanceLookup() {
    }

    /** "system" / "light" / "dark"; başka değer (ve null) için null. */
    public static Appearance fromPref(String pref) {
        for (Appearance appearance : Appearance.values()) {
            // equals is called on each entry's value, so a null pref matches nothing; the first
            // equal value in declared order wins.
            if (appearance.value.equals(pref)) return appearance;
        }
        return null;
    }
}
