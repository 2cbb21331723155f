/*
 * Derives a key from a dot-separated token by Base64url-decoding its second segment and searching
 * it for numeric uid and tid fields. When both are found the key is tid:uid; otherwise it is t:
 * followed by at most 16 characters built from the token's SHA-256 digest.
 */
package app.upload;

import android.util.Base64;

import app.util.TextFunctions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import kotlin.ResultKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class TokenKeys {
    /**
     * Only unquoted digit runs match, so "uid":"42" finds nothing and leads to the hash fallback.
     */
    public static final Regex UID_PATTERN = new Regex("\"uid\"\\s*:\\s*(\\d+)");
    public static final Regex TID_PATTERN = new Regex("\"tid\"\\s*:\\s*(\\d+)");

    public static final String deriveKey(String token) {
        try {
            r5.g_2.e("token", token);
            List parts = StringsKt.split(token, new char[]{'.'}, false, 0);
            String tid = null;
            // A token with no dot has no second segment, so json stays null and the hash fallback
            // is used.
            String payload = 1 < parts.size() ? (String) parts.get(1) : null;
            String json;
            if (payload != null) {
                Object decoded;
                try {
                    decoded = new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
                } catch (Throwable th) {
                    decoded = ResultKt.createFailure(th);
                }
                // A decoding error is caught and becomes a null json instead of failing the call.
                json = (String) (decoded instanceof kotlin.Result.Failure ? null : decoded);
            } else {
                json = null;
            }
            MatchResult uidMatch;
            String uid;
            if (json != null && (uidMatch = UID_PATTERN.find(json, 0)) != null) {
                uid = uidMatch.getGroupValues().get(1);
            } else {
                uid = null;
            }
            if (json != null) {
                MatchResult tidMatch = TID_PATTERN.find(json, 0);
                if (tidMatch != null) {
                    tid = tidMatch.getGroupValues().get(1);
                }
            }
            String key;
            if (uid != null && tid != null) {
                // Example: a payload of {"uid":42,"tid":7} yields 7:42, and only the first match
                // of each pattern counts.
                key = tid + ":" + uid;
            } else {
                // Without both ids, fall back to a short hash of the whole token
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] bytes = token.getBytes(StandardCharsets.UTF_8);
                r5.g_2.d("getBytes(...)", bytes);
                byte[] digest = messageDigest.digest(bytes);
                r5.g_2.d("digest(...)", digest);
                key = "t:".concat(StringsKt.take(e5.j_2.N(digest, "", new TextFunctions(7), 30), 16));
            }
            return key;
        } catch (Throwable th) {
            // Any failure, including the checked exception that MessageDigest.getInstance can
            // throw, is rethrown unchanged without being declared.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
