package q4;

import android.view.View;

/** Click listeners told apart by kind. 1: runs the given function. */
public final class t_2 implements View.OnClickListener {
    public final q5.a_2 function;
    public final int kind;

    public t_2(q5.a_2 function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        function.a();
    }
}
