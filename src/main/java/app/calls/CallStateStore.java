package app.calls;

import android.content.Context;

import calling.CallRuntime;

/** The in-call bar's view of the call under way (CallRuntime.callInfo). */
public final class CallStateStore {
    public static final CallInfo state = CallRuntime.callInfo;
    private CallStateStore() {
    }

    /** "Hayır" in the bar: this call is not asked about again and its pending ask is dropped. */
    public static void clear(Context context) {
        state.handled = true;
        final Context app = context.getApplicationContext();
        CallRuntime.executor.execute(new Runnable() {
            @Override
            public void run() {
                ((di.AppServices) assist.CallStateHolder.promptManager(app).target).reset();
            }
        });
    }

    /** Where the app opens from the bar: the call-customer form while a question is up, else home ("#/"). */
    public static String currentRoute(Context context) {
        return CallScreenHub.mode == BarMode.QUESTION ? "#/arayan-musteri" : "#/";
    }

    /** The bar was closed: it stays away for the rest of this call. */
    public static void hidePhoneCall(Context context) {
        CallScreenHub.mode = BarMode.NONE;
    }
}
