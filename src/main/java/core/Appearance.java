/*
 * Each constant pairs the stored preference string with an AppCompat night-mode value. apply sets
 * that mode as the default for the whole process, not just for the given activity.
 */
package core;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

/** Görünüm tercihi: sistem, açık, koyu. */
public enum Appearance {
    SYSTEM("system", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM),
    LIGHT("light", AppCompatDelegate.MODE_NIGHT_NO),
    DARK("dark", AppCompatDelegate.MODE_NIGHT_YES);

    public final String value;
    public final int nightMode;

    Appearance(String value, int nightMode) {
        this.value = value;
        this.nightMode = nightMode;
    }

    /** Uygulamanın gece modunu ayarlar; açık ekranlar AppCompat tarafından güncellenir. */
    public void apply(Activity activity) {
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }
}
