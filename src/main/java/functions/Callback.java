package functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Argümansız geri çağrı (Kotlin () -> Unit). */
public interface Callback extends Function0<Unit> {
}
