package androidx.activity;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

/** OnBackPressedDispatcher.Api33Impl's OnBackInvokedCallback: runs the back action. */
public final class i0_2 implements OnBackInvokedCallback {
    public final Function0<?> onBackInvoked;

    public i0_2(Function0<?> onBackInvoked) {
        this.onBackInvoked = onBackInvoked;
    }

    @Override
    public void onBackInvoked() {
        onBackInvoked.invoke();
    }
}
