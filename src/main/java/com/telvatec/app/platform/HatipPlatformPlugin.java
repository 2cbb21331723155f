/*
 * Bridges the web layer to Android services through a Capacitor plugin. It reads and writes the
 * on-device session (token plus epoch) together with the server base address, opens a customer
 * chat in a chosen WhatsApp package through a wa.me link, moves the app to the background, and
 * controls back-button handling. Session calls go through the shared SessionTracker from
 * SessionProvider: load() reads its state under its lock, while setToken() hands off to open() or
 * resume() and turns the result into resolve or reject. Back handling starts in load(), which
 * registers the callback with the activity's dispatcher, and setBackHandling() toggles that
 * callback on the UI thread.
 */
package com.telvatec.app.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.hatip.core.BackButtonCallback;
import app.hatip.core.KnownMessengers;
import core.PlatformCompanion;
import app.hatip.core.SessionWriteException;
import app.core.Endpoints;
import app.telvatec.notify.AppServices;
import app.upload.ClosedState;
import app.upload.ConflictState;
import app.upload.OpenedState;
import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;
import tasks.ContextTask;
import app.readiness.ReadinessManager;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import kotlin.Pair;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.text.StringsKt;

// ═══════════════════════  S Y S T E M   S E R V I C E   B R I D G E  ════════
//
// canlı oturum (token + epoch) + sunucu adresi,
// müşterinin WhatsApp sohbetini seçilmiş WhatsApp uygulamasıyla açma,
// Android geri tuşu davranışı ("backButton" olayı).

@CapacitorPlugin(name = "HatipPlatform")
public final class HatipPlatformPlugin extends Plugin {

    // ── geri davranışı ──

    private final BackButtonCallback back = new BackButtonCallback(this, Build.VERSION.SDK_INT < Build.VERSION_CODES.S);

    /**
     * Last value the web sent through setBackHandling; it is written only inside that method, on
     * the UI thread.
     */
    public boolean webWantsBack;

    // ─────────────────────────────────────────────────────────────────────────────────────────
    // OTURUM KÖPRÜSÜ — cihazdaki token + epoch ve sunucu adresi
    //
    // Web tarafı bu bilgiye buradan gelir. setToken() yeni oturumu yazar ve
    // epoch'unu döndürür; load() geçerli oturumu okur.
    // ─────────────────────────────────────────────────────────────────────────────────────────

    // bir mesajlaşma uygulamasının kurulu olup olmadığı.
    private boolean installed(String packageName) {
        try {
            // A package that is present but disabled counts as not installed, because only the
            // enabled flag is returned; whatsappTargets uses this to filter the known list.
            return getContext().getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // getApplicationInfo throws for an unknown package, which is the normal not-installed
            // case here.
            return false;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────────────────
    // WhatsApp sohbeti: müşteri numarası cihazda doğrulanır, wa.me bağlantısı
    // seçilen WhatsApp paketiyle açılır.
    // ─────────────────────────────────────────────────────────────────────────────────────────


    @Override
    public void load() {
        // Runs once when the plugin loads; the activity is the lifecycle owner, and the enabled
        // state set later by setBackHandling decides whether this callback takes back presses.
        getActivity().getOnBackPressedDispatcher().addCallback(getActivity(), back);
    }

    /**
     * Rejects with no_activity when no activity is attached; otherwise it resolves only after the
     * task has been moved, on the UI thread.
     */
    @PluginMethod
    public final void moveToBackground(PluginCall call) {
        final PluginCall biteRetVoid = call;

        Activity act = getActivity();
        if (act == null) {
            biteRetVoid.reject("Uygulama ekranı hazır değil", "no_activity");
            return;
        }

        // davranış: telefonun "anasayfa" tuşu gibi (görev tutulur,
        // uygulama ön plandan çekilir; kill/finish YOK).
        act.runOnUiThread(() -> {
            // true moves the whole task back even when this activity is not the root of the task.
            act.moveTaskToBack(true);
            biteRetVoid.resolve();
        });
    }

    /**
     * Checks in order the package, the phone and the activity, rejecting with invalid_package,
     * invalid_phone or no_activity; only after all three pass is the wa.me intent started on the
     * UI thread and resolved with opened true.
     */
    @PluginMethod
    public final void openWhatsAppChat(PluginCall call) throws IOException {
        String pkg = call.getString("package");
        boolean known = false;
        // The package must equal the first element of one of the KnownMessengers pairs; the second
        // element, the label, is not used here.
        Iterator iterator = KnownMessengers.APPS.iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(((Pair) iterator.next()).getFirst(), pkg)) {
                known = true;
                break;
            }
        }
        if (!known) {
            call.reject("Geçersiz WhatsApp paketi", "invalid_package");
            return;
        }

        // numara 10..15 rakamdan oluşmalı ve (baştaki '+' dışında) yalnız rakam içermeli.
        String digits = null;
        String phone = call.getString("phone");

        StringBuilder builder = new StringBuilder();
        if (phone != null) {
            int length = phone.length();
            for (int i = 0; i < length; i++) {
                char ch = phone.charAt(i);
                if (Character.isDigit(ch)) {
                    builder.append(ch);
                }
            }
        }
        String tail = builder.toString();
        if (tail != null) {
            int digitCount = tail.length();
            boolean inRange = true;
            // Accepts 10 to 15 digits. Example: "+905321234567" gives tail "905321234567" (12
            // digits), which equals trimmed once the '+' is dropped, so it passes; "0532 123 45
            // 67" gives 11 digits, but trimmed still holds the spaces, so digits stays null.
            if (10 > digitCount || digitCount >= 16) {
                inRange = false;
            }
            if (inRange) {
                // Comparing the digit-only tail with the trimmed input rejects any separator,
                // letter or inner '+', while surrounding whitespace and one leading '+' are
                // allowed.
                String trimmed = StringsKt.trim(phone).toString();
                if (StringsKt.startsWith(trimmed, "+", false)) {
                    trimmed = trimmed.substring(1);
                }
                if (tail.equals(trimmed)) {
                    digits = tail;
                }
            }
        }

        if (digits == null) {
            call.reject("Müşterinin WhatsApp numarası geçersiz", "invalid_phone");
            return;
        }

        String href;

        String text = call.getString("text");
        // Blank text is treated like missing text, so the link carries no query at all.
        if (text != null && StringsKt.isBlank(text)) {
            text = null;
        }
        // URLEncoder boşlukları '+' olarak kodlar; bağlantıda '%20' kullanılır.
        String encoded;
        if (text == null) {
            encoded = "";
        } else {
            encoded = URLEncoder.encode(text, "UTF-8");
            // Example: "merhaba dünya" encodes to "merhaba+d%C3%BCnya" and becomes
            // "?text=merhaba%20d%C3%BCnya"; a literal '+' in the text was already encoded as %2B,
            // so this replacement only changes spaces.
            encoded = "?text=".concat(StringsKt.replace(encoded, "+", "%20", false));
        }
        href = "https://wa.me/" + digits + encoded;

        Activity act = getActivity();
        if (act == null) {
            call.reject("Uygulama ekranı hazır değil", "no_activity");
            return;
        }
        // setPackage ties the view intent to the selected app, so no chooser or browser handles
        // the link; if that package cannot handle it, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href)).setPackage(pkg);
        act.runOnUiThread(() -> {
            try {
                act.startActivity(intent);
                call.resolve(new JSObject().put("opened", true));
            } catch (ActivityNotFoundException e) {
                call.reject("WhatsApp bu telefonda bulunamadı", "not_installed");
            } catch (Exception e) {
                call.reject("WhatsApp açılamadı", "share_failed", e);
            }
        });
    }

    @PluginMethod
    public final void setBackHandling(PluginCall call) {
        // A missing enabled value defaults to false.
        boolean en = Objects.equals(call.getBoolean("enabled", Boolean.FALSE), Boolean.TRUE);
        Activity act = getActivity();
        if (act == null) {
            call.reject("Uygulama ekranı hazır değil", "no_activity");
            return;
        }
        act.runOnUiThread(() -> {
            webWantsBack = en;
            // Below Android 12 (API 31, S) the callback stays enabled whatever the web asked,
            // matching how it was built; from S on it is enabled only while the web wants back
            // presses.
            back.setEnabled(en || Build.VERSION.SDK_INT < Build.VERSION_CODES.S);
            call.resolve();
        });
    }

    /**
     * Without a token it resumes the current session, checked against expectedEpoch; with a token
     * it opens a session under the given epoch or a generated one. Empty strings for token, epoch
     * and expectedEpoch count as absent.
     */
    @PluginMethod
    public final void setToken(PluginCall call) {
        try {
            SessionProvider provider = SessionProvider.INSTANCE;
            Context context = getContext();
            SessionTracker session = provider.session(context);

            String deviceId = call.getString("token");
            String expectedParam = call.getString("expectedEpoch");
            String expect = (expectedParam == null || expectedParam.length() <= 0) ? null : expectedParam;

            app.upload.SessionResult result;
            if (deviceId == null || deviceId.length() == 0) {
                result = session.resume(expect);
            } else {
                String givenEpoch;
                String epochParam = call.getString("epoch");
                if (epochParam == null || epochParam.length() <= 0) {
                    givenEpoch = null;
                } else {
                    givenEpoch = epochParam;
                }
                // epoch verilmediyse yeni bir tane üretilir
                String newEpoch;
                if (givenEpoch == null) {
                    newEpoch = UUID.randomUUID().toString();
                    // Example: a random UUID with its four hyphens removed leaves 32 hex
                    // characters, so the epoch is "e-" followed by 32 characters, 34 in all.
                    newEpoch = "e-".concat(StringsKt.replace(newEpoch, "-", "", false));
                } else {
                    newEpoch = givenEpoch;
                }
                result = session.open(deviceId, newEpoch, expect);
            }

            // As the rejection text says, a newer session exists and was left untouched; the call
            // ends with code conflict and no further work runs.
            if (result.equals(ConflictState.INSTANCE)) {
                call.reject("Daha yeni bir oturum var; bu işlem ona dokunmadı", "conflict");
                return;
            } else if (result instanceof OpenedState) {
                JSObject response = new JSObject().put("epoch", ((OpenedState) result).state.epoch);
                // The promise resolves before prefetch and the background work start, so the web
                // gets the epoch without waiting on them.
                call.resolve(response);
                if (((OpenedState) result).closing != null) {
                    Context closingContext = getContext();
                    SessionProvider.prefetch(closingContext);
                }
                Context appContext = getContext();
                Context applicationContext = appContext.getApplicationContext();
                // Background work receives the application context rather than the activity.
                AppServices.executor.execute(new ContextTask(applicationContext, 4));
                AppServices.spawn(applicationContext);
                ReadinessManager.startKeepAlive(applicationContext, true);
                return;
            } else if (result instanceof ClosedState) {
                call.resolve(new JSObject());
                if (((ClosedState) result).closing != null) {
                    Context closingContext = getContext();
                    SessionProvider.prefetch(closingContext);
                }
                return;
            } else {
                // Any other result type is unexpected, and the catch below turns it into a
                // rejection.
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            String msg2 = msg;
            if (msg == null) {
                msg2 = "Oturum cihazda saklanamadı";
            }
            // Exceptions without a message fall back to a fixed text; the exception itself is
            // attached to the rejection.
            call.reject(msg2, e);
        }
    }

    @PluginMethod
    public final void whatsappTargets(PluginCall call) {
        JSArray targets = new JSArray();
        for (Pair<String, String> app : KnownMessengers.APPS) {
            String packageName = app.getFirst();
            String label = app.getSecond();
            if (installed(packageName)) {
                targets.put(new JSObject().put("package", packageName).put("label", label));
            }
        }
        call.resolve(new JSObject().put("targets", targets));
    }

    /**
     * Always returns apiBase; token and epoch are added only when the tracker reports the snapshot
     * as current, so a session that is not current reads as having no token.
     */
    @PluginMethod
    public final void load(PluginCall call) {
        try {
            SessionProvider provider = SessionProvider.INSTANCE;
            Context context = getContext();
            SessionTracker session = provider.session(context);

            SessionSnapshot current;

            ReentrantLock lock = session.lock;

            // readError and state are read together under the session lock, so the snapshot
            // matches the error check; a stored write error is rethrown and becomes a rejection.
            lock.lock();
            try {
                SessionWriteException err = session.readError;
                if (err != null) {
                    throw err;
                }
                current = session.state;
            } finally {
                lock.unlock();
            }

            JSObject response = new JSObject().put("apiBase", Endpoints.apiBase(context));

            // isCurrent runs after the lock is released, on the snapshot reference taken inside
            // it.
            if (session.isCurrent(current)) {
                response.put("token", current.deviceId).put("epoch", current.epoch);
            }
            call.resolve(response);
            Context prefetchContext = getContext();
            SessionProvider.prefetch(prefetchContext);
            return;
        } catch (Exception exc) {
            String msg = exc.getMessage();
            String msg2 = msg;
            if (msg == null) {
                msg2 = "Oturum cihazdan okunamadı; yeniden giriş yapın";
            }
            call.reject(msg2, exc);
        }

    }

    @Deprecated
    public static final String BACK_EVENT = "backButton";

    /** Sends the "backButton" event (BackButtonCallback). */
    public void emitBackButton() {
        // Sent with an empty payload, so listeners learn only that back was pressed.
        notifyListeners(BACK_EVENT, new JSObject());
    }

    private static final PlatformCompanion Companion = new PlatformCompanion();
}
