package androidx.fragment.app;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Merged ViewModelProvider.Factory lambdas; kind 1 creates the loader view model (w0.b_2). */
public final class x0_2 implements ViewModelProvider.Factory {
    public final int a;

    public x0_2(int kind) {
        this.a = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (this.a == 1) {
            return (T) new w0.b_2();
        }
        throw new IllegalStateException("x0_2 kind " + this.a);
    }
}
