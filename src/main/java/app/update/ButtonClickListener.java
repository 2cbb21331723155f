package app.update;

import android.view.View;

/** Click listeners told apart by kind. 1: runs the given function. */
public final class ButtonClickListener implements View.OnClickListener {
    public final q5.a_2 function;
    public final int kind;

    public ButtonClickListener(q5.a_2 function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        function.a();
    }
}
