/*
 * The Context and Activity overloads both go to Device's clients, so no call here reaches a Play
 * services connection.
 */
package stubs;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN (Robolectric shadow) for the device's Play services: LocationServices hands out clients
 * that talk to Device's stand-in fused provider and settings check instead of the Play services app.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return Device.fused(context);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return Device.fused(activity);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return Device.settings(context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        return Device.settings(activity);
    }
}
