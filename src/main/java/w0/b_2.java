/*
 * ViewModel subclass that owns one store, d, and inspects it in onCleared. An empty store only has
 * its count set to zero, and a non-empty one makes the method throw before anything is reset.
 */
package w0;

import androidx.fragment.app.x0_2;
import androidx.lifecycle.ViewModel;

import n.k_2;

public class b_2 extends ViewModel {
    public static final x0_2 e = new x0_2(1);
    public final k_2 d = new k_2();

    @Override
    protected final void onCleared() {
        k_2 entries = this.d;
        int size = entries.d;
        if (size > 0) {
            // stored entries never have the type expected here
            entries.c[0].getClass();
            throw new ClassCastException();
        }
        Object[] values = entries.c;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        entries.d = 0;
    }
}
