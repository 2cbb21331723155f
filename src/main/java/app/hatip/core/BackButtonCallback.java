/*
 * Routes the system back press: while the plugin's webWantsBack flag is set, the press goes to the
 * page; otherwise the app's task moves to the background.
 */
package app.hatip.core;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.telvatec.app.platform.HatipPlatformPlugin;

/** Back button: sends "backButton" to the web app when it asked for it, else moves the task back. */
public final class BackButtonCallback extends OnBackPressedCallback {
    private final HatipPlatformPlugin plugin;

    public BackButtonCallback(HatipPlatformPlugin plugin, boolean enabled) {
        super(enabled);
        this.plugin = plugin;
    }

    @Override
    public void handleOnBackPressed() {
        if (plugin.webWantsBack) {
            plugin.emitBackButton();
            return;
        }
        Activity activity = plugin.getActivity();
        if (activity != null) {
            // The true argument lets this work even when the activity is not the task's root, and
            // the activity is not finished.
            activity.moveTaskToBack(true);
        }
    }
}
