package a1;

/** R8 outlines of Kotlin data-class hashCode/toString steps. */
public final class b_2 {
    private b_2() {
    }

    public static int d(int accumulator, int multiplier, boolean value) {
        return (accumulator + Boolean.hashCode(value)) * multiplier;
    }

    public static int e(int accumulator, String value, int multiplier) {
        return (accumulator + value.hashCode()) * multiplier;
    }

    public static String h(String first, String second) {
        return first + second;
    }

    public static String i(String first, String second, String third) {
        return first + second + third;
    }

    public static String j(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
