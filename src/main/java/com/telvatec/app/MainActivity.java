/*
 * onCreate runs in a fixed order: apply the saved night mode, register the plug-ins, build the
 * bridge, subscribe the update prompt to check results, then enqueue a daily periodic check. Each
 * resume asks the prompt to show itself and then starts a new asynchronous check. onDestroy
 * removes the same retryAction object that onCreate added, so a destroyed activity receives no
 * more check results.
 */
package com.telvatec.app;

import android.content.Context;
import android.os.Bundle;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.update.UpdateChecker;
import app.update.UpdatePrompt;
import core.Appearance;
import prefs.AppearanceLookup;

import com.getcapacitor.BridgeActivity;
import com.telvatec.app.calls.HatipCallsPlugin;
import com.telvatec.app.location.HatipLocationPlugin;
import com.telvatec.app.messaging.HatipSmsPlugin;
import com.telvatec.app.platform.HatipPermissionsPlugin;
import com.telvatec.app.platform.HatipPlatformPlugin;
import com.telvatec.app.platform.HatipViewPlugin;
import com.telvatec.app.readiness.HatipReadinessPlugin;
import com.telvatec.app.update.UpdateCheckWorker;

import java.util.concurrent.TimeUnit;

/** The app's only screen: the Capacitor WebView with the seven Hatip plug-ins. */
public class MainActivity extends BridgeActivity {
    /**
     * This is the unique work name. With KEEP, a later launch leaves an already scheduled check in
     * place and does not restart its 24-hour period.
     */
    public static final String UPDATE_WORK = "update_check";
    public UpdatePrompt updatePrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The appearance saved by HatipView.setAppearance holds from the start.
        Appearance appearance = AppearanceLookup.fromPref(getSharedPreferences("telvatec_gorunum", Context.MODE_PRIVATE).getString("appearance", null));
        // The mode is applied before super.onCreate so the first layout already uses it; a null
        // lookup result leaves the current mode unchanged.
        if (appearance != null) appearance.apply(this);
        // Plug-ins must be registered before the bridge is built in super.onCreate.
        registerPlugin(HatipCallsPlugin.class);
        registerPlugin(HatipLocationPlugin.class);
        registerPlugin(HatipSmsPlugin.class);
        registerPlugin(HatipPermissionsPlugin.class);
        registerPlugin(HatipPlatformPlugin.class);
        registerPlugin(HatipViewPlugin.class);
        registerPlugin(HatipReadinessPlugin.class);
        super.onCreate(savedInstanceState);
        // Update part (H7): the prompt follows every check; a daily worker runs a forced check.
        updatePrompt = new UpdatePrompt(this);
        UpdateChecker.addListener(updatePrompt.retryAction);
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(UPDATE_WORK, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(UpdateCheckWorker.class, 24, TimeUnit.HOURS).build());
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePrompt.showUpdatePrompt();
        UpdateChecker.checkAsync(this);
    }

    @Override
    public void onDestroy() {
        // This must be the same retryAction instance that was added, so the checker can match and
        // drop the listener.
        UpdateChecker.removeListener(updatePrompt.retryAction);
        super.onDestroy();
    }
}
