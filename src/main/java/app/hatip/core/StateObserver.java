/*
 * Polls a Boolean source and reports only real changes; last keeps the previous reading between
 * calls.
 */
package app.hatip.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Bir Boolean durumu izler; son bilinen değerden farklı okununca onChange çağrılır. */
public final class StateObserver {
    public final Function0<Boolean> source;
    private final Function1<Boolean, Unit> onChange;
    public Boolean last;

    public StateObserver(Function0<Boolean> source, Function1<Boolean, Unit> onChange) {
        this.source = source;
        this.onChange = onChange;
    }

    /** İlk okuma yalnız kaydedilir; sonraki okumalarda değişim varsa bildirilir. */
    public void checkChanged() {
        Boolean now = source.invoke();
        Boolean before = last;
        last = now;
        // Readings of true, true, false call onChange(false) once, on the third call; a first
        // reading, or a previous reading of null, never notifies.
        if (before != null && !before.equals(now)) {
            onChange.invoke(now);
        }
    }
}
