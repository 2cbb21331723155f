/*
 * Function1 whose invoke branches on kind: kind 0 logs the argument's string form at info level
 * and returns Unit, kind 7 formats a Byte as hex, other kinds throw IllegalStateException.
 */
package app.util;

import android.util.Log;

import kotlin.jvm.functions.Function1;

/**
 * The app's merged Function1 lambdas, chosen by kind.
 * 0: log line of the SMS job runner (invoke(String) writes it to logcat, returns Unit).
 * 7: formats one byte as two lower-case hex digits (SHA-256 to hex, with e5.j_2.N).
 */
public final class TextFunctions implements Function1 {
    public final int kind;

    public TextFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p) {
        switch (this.kind) {
            case 0:
                Log.i("SmsJobRunner", String.valueOf(p));
                return kotlin.Unit.INSTANCE;
            case 7:
                // The argument must be a Byte; 10 gives "0a", and -1 gives "ff" because the
                // formatter uses a negative byte's unsigned value.
                return String.format("%02x", (Byte) p);
            default:
                throw new IllegalStateException("TextFunctions kind " + this.kind);
        }
    }
}
