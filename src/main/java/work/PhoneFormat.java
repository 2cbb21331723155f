package work;

import android.telephony.PhoneNumberUtils;

/** android PhoneNumberUtils.normalizeNumber: digits and a leading '+', letters as keypad digits; null gives "". */
public final class PhoneFormat {
    private PhoneFormat() {
    }

    public static String normalize(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }
}
