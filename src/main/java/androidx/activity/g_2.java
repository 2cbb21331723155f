package androidx.activity;

import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Merged lifecycle observers; kind 0: once the activity is created, hands its
 * OnBackInvokedDispatcher (API 33+) to the OnBackPressedDispatcher.
 */
public final class g_2 implements LifecycleEventObserver {
    public final int a;
    public final Object b;
    public final Object c;

    public g_2(int kind, Object first, Object second) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (this.a == 0) {
            if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                ((OnBackPressedDispatcher) this.b).setOnBackInvokedDispatcher(((ComponentActivity) this.c).getOnBackInvokedDispatcher());
            }
            return;
        }
        throw new IllegalStateException("g_2 kind " + this.a);
    }
}
