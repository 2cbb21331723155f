package l1;

/** androidx.work.Logger: f = tagWithPrefix. */
public final class v_2 {
    private v_2() {
    }

    public static String f(String tag) {
        return androidx.work.Logger.tagWithPrefix(tag);
    }
}
