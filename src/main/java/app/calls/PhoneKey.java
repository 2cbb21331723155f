/*
 * Normalises phone numbers so that differently written forms compare equal.
 */
package app.calls;

public final class PhoneKey {
    private PhoneKey() {
    }

    /** A phone number's comparison key: its digits, the last ten of them; null under seven digits. */
    public static String of(String number) {
        StringBuilder digits = new StringBuilder();
        // number must be non-null; every character that is not a digit is skipped.
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // "1-555-010-1234" has 11 digits and gives "5550101234"; "123-456" has 6 digits and gives
        // null.
        return digits.length() < 7 ? null : digits.substring(Math.max(0, digits.length() - 10));
    }
}
