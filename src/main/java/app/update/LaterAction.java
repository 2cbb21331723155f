/*
 * Function0 that dispatches on kind. Only kind 6 is handled, with target an UpdatePrompt and
 * argument an AppRelease, and it returns Unit. Any other kind throws IllegalStateException when
 * invoked.
 */
package app.update;

import android.view.ViewGroup;
import android.view.ViewParent;

import kotlin.jvm.functions.Function0;

/** No-argument functions told apart by kind. 6: the banner's "Daha sonra". */
public final class LaterAction implements Function0 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public LaterAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 6: {
                // Hides the banner and keeps it hidden for this release version.
                UpdatePrompt prompt = (UpdatePrompt) target;
                // Set before the view is touched, so the version is recorded even when no banner
                // is showing.
                prompt.shownVersion = ((AppRelease) argument).version.current;
                if (prompt.bannerLayout != null) {
                    ViewParent parent = prompt.bannerLayout.getParent();
                    // A detached banner has no ViewGroup parent, yet its reference is still
                    // dropped below.
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(prompt.bannerLayout);
                    }
                    // Clearing the field makes a second invocation leave the view alone.
                    prompt.bannerLayout = null;
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("LaterAction kind " + kind);
        }
    }
}
