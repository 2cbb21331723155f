/*
 * Forwards each click to the stored Function0 and discards its return value. kind is stored but
 * never checked, so every instance behaves the same.
 */
package app.update;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** Click listeners told apart by kind. 1: runs the given function. */
public final class ButtonClickListener implements View.OnClickListener {
    public final Function0 function;
    public final int kind;

    public ButtonClickListener(Function0 function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        function.invoke();
    }
}
