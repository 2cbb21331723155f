/*
 * Short-named forwards to Kotlin's intrinsics: a is null-safe equality and b throws
 * NullPointerException on null. d checks an expression and e checks a parameter, each taking the
 * name before the value.
 */
package r5;

/** kotlin.jvm.internal.Intrinsics under its shortened name; the name/expression comes first. */
public final class g_2 {
    private g_2() {
    }

    public static boolean a(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    public static void b(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }

    public static void d(String expression, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(String name, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }
}
