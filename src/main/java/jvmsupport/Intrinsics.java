/*
 * Forwards to Kotlin's intrinsics under other method names; areEqual treats two nulls as equal,
 * and the two checks throw NullPointerException carrying the given name when the value is null.
 */
package jvmsupport;

/** Kotlin's Intrinsics with the name first, as the callers pass them. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    public static void checkParameterNotNull(String name, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkExpressionNotNull(String expression, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
