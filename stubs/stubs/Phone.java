/*
 * Drives one call at a time through static fields, reporting each state change to TelephonyManager
 * and the PHONE_STATE broadcast. A call log row is written when the call ends.
 */
package stubs;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.telvatec.app.calls.HatipCallScreening;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.CallDetailsBuilder;

/**
 * STAND-IN for the phone's telephony, of which Robolectric keeps only the state a test sets. A call
 * made here reaches the app by every path Android uses: the call-screening service (incoming and
 * outgoing, when the app holds the call-screening role), TelephonyManager's call-state listeners,
 * the PHONE_STATE broadcast, TelecomManager's in-call state, and the call-log row (stubs.CallLog)
 * written when the call ends: incoming answered, missed, rejected, or outgoing.
 */
public final class Phone {
    private static String number;
    private static boolean incoming;
    private static long startedAt;
    private static long answeredAt;
    private static long nextRow = 1000;

    private Phone() {
    }

    /** A call from number starts ringing. */
    public static synchronized void ring(Context context, String from) {
        begin(context, from, true);
        state(context, TelephonyManager.CALL_STATE_RINGING, "RINGING");
    }

    /** The user calls number; the call is up at once (answered). */
    public static synchronized void dial(Context context, String to) {
        begin(context, to, false);
        // An outgoing call goes straight to OFFHOOK, with no dialling or ringing phase, so its
        // duration counts from the moment it is dialled.
        answeredAt = now();
        state(context, TelephonyManager.CALL_STATE_OFFHOOK, "OFFHOOK");
    }

    /** The user answers the ringing call. */
    public static synchronized void answer(Context context) {
        answeredAt = now();
        state(context, TelephonyManager.CALL_STATE_OFFHOOK, "OFFHOOK");
    }

    /** The user declines the ringing call. */
    public static synchronized void reject(Context context) {
        finish(context, android.provider.CallLog.Calls.REJECTED_TYPE);
    }

    /** Either side hangs up (a ringing call that ends unanswered is missed). */
    public static synchronized void end(Context context) {
        int type = !incoming ? android.provider.CallLog.Calls.OUTGOING_TYPE
                : answeredAt > 0 ? android.provider.CallLog.Calls.INCOMING_TYPE : android.provider.CallLog.Calls.MISSED_TYPE;
        finish(context, type);
    }

    private static void begin(Context context, String other, boolean in) {
        number = other;
        incoming = in;
        startedAt = now();
        answeredAt = 0;
        RoleManager roles = context.getSystemService(RoleManager.class);
        if (roles.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
            Robolectric.setupService(HatipCallScreening.class).onScreenCall(CallDetailsBuilder.newBuilder()
                    .setCallDirection(in ? Call.Details.DIRECTION_INCOMING : Call.Details.DIRECTION_OUTGOING)
                    .setHandle(Uri.fromParts("tel", other, null)).build());
        }
        Shadows.shadowOf(context.getSystemService(TelecomManager.class)).setIsInCall(true);
    }

    private static void finish(Context context, int type) {
        long seconds = answeredAt > 0 ? (now() - answeredAt) / 1000 : 0;
        // Row ids start at 1001 and keep rising across tests, because nothing resets nextRow.
        CallLog.add(++nextRow, number, type, startedAt, seconds);
        Shadows.shadowOf(context.getSystemService(TelecomManager.class)).setIsInCall(false);
        state(context, TelephonyManager.CALL_STATE_IDLE, "IDLE");
    }

    private static void state(Context context, int state, String name) {
        Shadows.shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(state, number);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, name).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
