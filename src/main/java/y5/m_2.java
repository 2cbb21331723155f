package y5;

/** kotlin.text.StringsKt.toLongOrNull. */
public final class m_2 {
    private m_2() {
    }

    public static Long G(String text) {
        return kotlin.text.StringsKt.toLongOrNull(text);
    }
}
