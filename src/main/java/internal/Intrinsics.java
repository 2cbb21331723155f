/*
 * Argument-order adapters over kotlin.jvm.internal.Intrinsics: callers pass the name first, and
 * each method forwards with the value first. Both checks throw NullPointerException naming the
 * parameter or expression when the value is null.
 */
package internal;

/** Kotlin's null checks with the name first, as the callers pass them. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static void checkNotNullParameter(String name, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
