package cydeno;

import android.content.ComponentName;
import android.content.Intent;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class CydeNo {

    /**
     * Unchecked cast; an object that is not an OnBackInvokedCallback throws ClassCastException
     * here.
     */
    public static OnBackInvokedCallback toOnBackInvokedCallback(Object backManager) {
        return (OnBackInvokedCallback) backManager;
    }

    public static Object getChosenComponent(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.class);
    }

    /**
     * PRIORITY_OVERLAY lets this callback receive back events ahead of callbacks registered at
     * default priority.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback onBackInvokedCallback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, onBackInvokedCallback);
    }
}
