package androidx.lifecycle;

/** androidx.lifecycle.ViewModel with onCleared() named b(). */
public abstract class q0_2 extends ViewModel {
    public void b() {
    }

    @Override
    protected void onCleared() {
        b();
    }
}
