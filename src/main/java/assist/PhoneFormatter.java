/*
 * Keeps only ASCII digits, takes the last ten and prefixes them with 0.
 */
package assist;

/**
 * A number in the form a customer can be saved with: the national ten digits after a leading 0
 * ("0532 123 45 67", "+90 532 123 45 67" -> "05321234567"). Numbers with fewer than ten digits, or
 * whose ten last digits start with 0, cannot be saved: null.
 */
public final class PhoneFormatter {
    private PhoneFormatter() {
    }

    public static String format(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() < 10) {
            return null;
        }
        String national = digits.substring(digits.length() - 10);
        // Example: "00 90 532 123 45 67" gives digits 00905321234567, last ten 5321234567, result
        // "05321234567"; "012 345 67 89" gives ten digits starting with 0, so null.
        return national.charAt(0) == '0' ? null : "0" + national;
    }
}
