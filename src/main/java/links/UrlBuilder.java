package links;

/** String concatenation of three parts (R8 outline). */
public final class UrlBuilder {
    private UrlBuilder() {
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}
