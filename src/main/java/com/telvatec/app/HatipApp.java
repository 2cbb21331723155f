/*
 * Sets up the process. onCreate stores the application context in a static field of the live API,
 * and the WorkManager provider returns a configuration with default settings.
 */
package com.telvatec.app;

import android.app.Application;
import androidx.work.Configuration;

/** WorkManager initialises on demand from here: Robolectric creates no manifest content providers. */
public final class HatipApp extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        // The live API reads its base URL setting (app.core.Endpoints) through this context.
        app.api.LiveApi.context = this;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
