package y5;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/** kotlin.text.Regex: a(regex, input) = regex.find(input) (null when nothing matches). */
public final class e_2 {
    public final Regex regex;

    public e_2(String pattern) {
        this.regex = new Regex(pattern);
    }

    public static u1.e_2 a(e_2 regex, String input) {
        MatchResult match = regex.regex.find(input, 0);
        return match == null ? null : new u1.e_2(match);
    }

    /** Regex.find(input) (null when nothing matches). */
    public MatchResult find(CharSequence input) {
        return regex.find(input, 0);
    }

    @Override
    public String toString() {
        return regex.toString();
    }
}
