package u1;

import kotlin.text.MatchResult;

/** kotlin.text.MatchResult: c() = groupValues (a y5.d_2). */
public final class e_2 {
    public final MatchResult match;

    public e_2(MatchResult match) {
        this.match = match;
    }

    public final Object c() {
        return new y5.d_2(match.getGroupValues());
    }
}
