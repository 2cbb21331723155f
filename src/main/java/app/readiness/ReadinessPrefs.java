/*
 * Opens one of two private SharedPreferences files by kind: SETUP opens the setup file and any
 * other value, unknown ones included, the vendor file. The key helpers append a fixed suffix to
 * the account name.
 */
package app.readiness;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Tercih dosyası tutucusu. kind 2: kurulum belleği ("hatip_kurulum"); kind 1: arka plan / üretici
 * ayarı belleği ("hatip_arka_plan", vendor_checked).
 */
public final class ReadinessPrefs {
    public static final int VENDOR = 1;
    public static final int SETUP = 2;

    public final SharedPreferences prefs;

    public ReadinessPrefs(Context context, int kind) {
        String name = kind == SETUP ? "hatip_kurulum" : "hatip_arka_plan";
        this.prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String decidedKey(String account) {
        return account + ".karar";
    }

    public static String resumeKey(String account) {
        return account + ".devam";
    }

    /** Hesap için kaydedilmiş karar verilen adımlar ("a,b,..."). */
    public SortedSet<String> setupDecided(String account) {
        // A TreeSet sorts the steps and drops duplicates, and empty parts are skipped: "b,,a,b"
        // gives [a, b], and a missing key gives an empty set.
        TreeSet<String> out = new TreeSet<>();
        String saved = prefs.getString(decidedKey(account), null);
        if (saved != null) {
            for (String part : saved.split(",")) {
                if (!part.isEmpty()) out.add(part);
            }
        }
        return out;
    }
}
