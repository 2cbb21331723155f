/*
 * Bridges view state to the web through a Capacitor plugin: it reports and broadcasts night mode,
 * tracks keyboard visibility, stores and applies the appearance preference, shows the soft
 * keyboard, and opens cached PDFs in an external viewer. Night-mode changes flow through a
 * StateObserver whose source is systemNight and whose callback emits nightMode; resume,
 * configuration changes and setAppearance ask it to check for a change. Keyboard tracking uses a
 * global layout listener added to the decor view in load() and removed in handleOnDestroy(), and
 * it emits keyboard only when visibility flips. Methods that touch views run on the UI thread.
 */
package com.telvatec.app.platform;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import kotlin.Unit;
import kotlin.Pair;

import kotlin.collections.MapsKt;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prefs.AppearanceLookup;

import core.Appearance;
import app.hatip.core.MimeTypes;
import app.hatip.core.StateObserver;
import core.ViewPluginCompanion;

import kotlin.text.StringsKt;

// ═══════════════════════════════════════════════════════════════════════════
//
// Görünüm köprüsü: gece modu + sistem görünüm tercihi, klavye görünürlüğü,
// önbellekteki dosyayı tanımlı uygulamada açma.
// ─────────────────────────────────────────────────────────────────────────────

@CapacitorPlugin(name = "HatipView")
public final class HatipViewPlugin extends Plugin {

    /**
     * Event sent by the night observer, carrying a dark flag.
     */
    @Deprecated
    public static final String NIGHT_EVENT = "nightMode"; // olay adı — web
    /**
     * Event sent by the layout listener, carrying a visible flag.
     */
    @Deprecated
    public static final String KEYBOARD_EVENT = "keyboard"; // olay adı — web

    /**
     * Pairs systemNight as the value source with a callback that forwards each reported value to
     * the web; the callback returns Unit because it is a Kotlin function type.
     */
    private final StateObserver night =
            new StateObserver(this::systemNight, dark -> {
                notifyListeners(NIGHT_EVENT, new JSObject().put("dark", dark));
                return Unit.INSTANCE;
            });

    /** Son bilinen klavye görünürlüğü — yalnız geçişte olay atmak için. */
    private boolean imeVisible;

    /**
     * Klavye görünürlüğü değişince "keyboard" olayını yayar.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layout;

    /**
     * The listener is built here rather than at the field so it can read and update imeVisible; it
     * fires on every layout pass, but the comparison limits events to real changes, such as false
     * to true when the keyboard opens.
     */
    public HatipViewPlugin() {
        HatipViewPlugin plugin = this;
        layout = () -> {
            boolean isCurrent = plugin.currentIme();
            if (isCurrent != plugin.imeVisible) {
                plugin.imeVisible = isCurrent;
                plugin.notifyListeners(HatipViewPlugin.KEYBOARD_EVENT, new JSObject().put("visible", isCurrent));
            }
        };
    }

    // Sistem gece modu: önce UiModeManager tercihi, belirsizse sistem yapılandırması.
    public final boolean systemNight() {
        // getNightMode value 2 is MODE_NIGHT_YES and 1 is MODE_NIGHT_NO; any other value, such as
        // MODE_NIGHT_AUTO, or a missing manager falls through to the configuration check.
        UiModeManager manager = this.getContext().getSystemService(UiModeManager.class);
        Integer val = null;
        if (manager != null) {
            val = manager.getNightMode();
        }
        if (val == null || val.intValue() != 2) {
            if (val != null && val.intValue() == 1) {
                return false;
            }
            // 48 is the UI_MODE_NIGHT_MASK bits and 32 is UI_MODE_NIGHT_YES; Resources.getSystem()
            // reflects the system configuration, not the app's own resources.
            return (Resources.getSystem().getConfiguration().uiMode & 48) == 32;
        }
        return true;
    }


    /**
     * Returns false whenever the activity, window, decor view or root insets are missing, for
     * example before the view is attached.
     */
    private boolean currentIme() {
        Activity activity = this.getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);

                    if (insets != null) {
                        // 8: IME (klavye) inset türü
                        return insets.isVisible(WindowInsetsCompat.Type.ime());
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void handleOnDestroy() {
        Activity activity = this.getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
                    if (viewTreeObserver != null) {
                        // Removes the listener added in load(), so layout passes after destroy no
                        // longer call into this plugin.
                        viewTreeObserver.removeOnGlobalLayoutListener(layout);
                    }
                }
            }
        }
    }

    @Override
    public void handleOnResume() {
        night.checkChanged();  // ── uygulama önplana dönünce: kapalıyken değişen tercihi yakala ──
    }


    @Override
    public void handleOnConfigurationChanged(Configuration newConfig) {
        night.checkChanged(); // ── sistem gece modu değişimini anında yansıt ──
    }

    @PluginMethod
    public final void keyboardState(PluginCall call) {
        Activity activity = getActivity();
        if (activity != null) {
            // Insets are read on the UI thread; without an activity the answer is simply not
            // visible.
            activity.runOnUiThread(() -> call.resolve(new JSObject().put("visible", currentIme())));
            return;
        }
        JSObject obj = new JSObject();
        JSObject obj2 = obj.put("visible", false);
        call.resolve(obj2);
    }

    @Override
    public void load() {
        View view = getActivity().getWindow().getDecorView();
        // The same listener instance is removed in handleOnDestroy, so each load pairs with one
        // removal.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layout);
    }

    @PluginMethod
    public final void nightMode(PluginCall call) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Stores a fresh read in the observer, so its stored value matches what the web is
                // told now, then reports that value.
                night.last = night.source.invoke();
                call.resolve(new JSObject().put("dark", night.last.booleanValue()));
            });
            return;
        }
        // Without an activity the value is read directly, and the observer's stored value is left
        // as it was.
        JSObject obj = new JSObject();
        JSObject obj2 = obj.put("dark", systemNight());
        call.resolve(obj2);
    }

    // Görünüm tercihini kaydeder ve açık ekrana uygular.
    @PluginMethod
    public final void setAppearance(PluginCall call) {
        String pref = call.getString("pref");
        // A pref that maps to no appearance, including a missing one, is rejected before anything
        // is written.
        Appearance appearance = AppearanceLookup.fromPref(pref);
        if (appearance == null) {
            call.reject("Geçersiz görünüm", "invalid_pref");
            return;
        }
        Context context = this.getContext();
        Context applicationContext = context.getApplicationContext();
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, and its boolean result becomes the
        // saved flag.
        SharedPreferences prefs = applicationContext.getSharedPreferences("telvatec_gorunum", 0);
        SharedPreferences.Editor editor;
        Map<String, String> mapOf = MapsKt.mapOf(new Pair("appearance", appearance.value));
        editor = prefs.edit();
        Iterator entries = mapOf.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            String value = (String) entry.getKey();

            String editorValue = (String) entry.getValue();
            // A null value removes the key instead of storing it.
            if (editorValue == null) {
                editor.remove(value);
            } else {
                editor.putString(value, editorValue);
            }
        }
        boolean isCurrent = editor.commit();
        AppCompatActivity activity = getActivity();
        // Without an activity the preference is still saved but not applied to any screen.
        if (activity == null) {
            JSObject obj = new JSObject();
            JSObject obj2 = obj.put("saved", isCurrent);
            call.resolve(obj2);
        } else {
            HatipViewPlugin plugin = this;
            activity.runOnUiThread(() -> {
                // The observer re-checks systemNight after the appearance is applied, in the same
                // UI-thread task and before the call resolves.
                appearance.apply(activity);
                plugin.night.checkChanged();
                JSObject obj = new JSObject();
                obj.put("saved", isCurrent);
                call.resolve(obj);
            });
        }
    }

    // WebView'a odaklanıp klavyeyi açar.
    @PluginMethod
    public final void showKeyboard(PluginCall call) {
        Activity activity = getActivity();
        if (activity == null) {
            call.resolve();
        } else {
            activity.runOnUiThread(() -> {
                Bridge bridge = this.bridge;
                View webView;
                if (bridge != null) {
                    webView = bridge.getWebView();
                } else {
                    webView = null;
                }
                if (webView != null) {
                    // Focus comes first because the input method attaches to the focused view;
                    // flag 1 is SHOW_IMPLICIT. The call resolves even when there is no web view.
                    webView.requestFocus();
                    InputMethodManager inputMethodManager = activity.getSystemService(InputMethodManager.class);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(webView, 1);
                    }
                }
                call.resolve();
            });
        }
    }

    // Önbellekteki "paylasim/<klasör>/<dosya>" dosyasını FileProvider üzerinden açar.
    @PluginMethod
    public final void viewFile(PluginCall call) {
        String path = call.getString("path");
        // Absolute paths and backslashes are refused before the path is split.
        if (path == null || path.length() == 0 || StringsKt.startsWith(path, "/", false) || StringsKt.contains(path, '\\', false)) {
            call.reject("Geçersiz dosya yolu", "invalid_path");
            return;
        }
        String mime = call.getString("mime");
        List parts = StringsKt.split(path, new char[]{'/'}, false, 0);

        // Example: "paylasim/abc/rapor.pdf" splits into three segments and passes;
        // "paylasim/a/b/c.pdf" has four segments, and "paylasim/../x.pdf" and "paylasim//x.pdf"
        // hold ".." or an empty segment, so all three are rejected, which keeps the file inside
        // the cache's paylasim folder.
        if (parts.size() != 3) {
            call.reject("Geçersiz dosya yolu", "invalid_path");
            return;
        }
        if (!"paylasim".equals(parts.get(0))) {
            call.reject("Geçersiz dosya yolu", "invalid_path");
            return;
        }
        Iterator valid = parts.iterator();
        while (valid.hasNext()) {
            String segment = (String) valid.next();
            if (segment.length() <= 0 || segment.equals(".") || segment.equals("..")) {
                call.reject("Geçersiz dosya yolu", "invalid_path");
                return;
            }
        }
        // Only MIME types in the PDF set pass, and the same mime is set on the intent.
        if (!MimeTypes.PDF_MIME_TYPES.contains(mime)) {
            call.reject("Bu dosya türü açılamaz", "invalid_mime");
            return;
        }
        File cacheDir = getContext().getCacheDir();
        File file = new File(cacheDir, path);
        // isFile is false for directories and for missing files alike.
        if (!file.isFile()) {
            call.reject("Dosya bulunamadı", "not_found");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            call.reject("Uygulama ekranı hazır değil", "no_activity");
            return;
        }
        StringBuilder fileProvider = new StringBuilder();
        String pkg = getContext().getPackageName();

        String fileProvider2 = fileProvider.append(pkg).append(".fileprovider").toString();
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if the file is outside the paths configured for it.
        Uri uri = FileProvider.getUriForFile(getContext(), fileProvider2, file);
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the viewer read the content URI
        // without file access of its own.
        Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, mime).addFlags(1);
        activity.runOnUiThread(() -> {
            try {
                activity.startActivity(intent);
                call.resolve();
            } catch (ActivityNotFoundException e) {
                // Only a missing viewer is reported as no_viewer.
                call.reject("Bu telefonda PDF görüntüleyici yok", "no_viewer");
            }
        });
    }

    private static final ViewPluginCompanion Companion = new ViewPluginCompanion();
}
