/*
 * A Capacitor plugin that reports permission states to the JS side, asks for permissions and opens
 * the matching Android settings screens, and also stores per-account setup progress. Each call to
 * request takes one of three routes, chosen by key: the call-screening role picker, a settings
 * screen through openSettings, or a runtime permission request. Each route ends in a callback that
 * resolves with a fresh snapshot plus flags. askedAt is set just before each launch and read by
 * quick() in the callbacks to judge whether any dialog was shown. setupMark and setupResume write
 * setup data inside a session-tracker block, and setupState reads it back for the current account.
 */
package com.telvatec.app.platform;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import kotlin.NoWhenBranchMatchedException;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import androidx.activity.result.ActivityResult;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import app.readiness.ReadinessPrefs;

import org.json.JSONObject;

import r5.g_2;
import kotlin.jvm.internal.Ref;

import app.hatip.core.PermissionChecks;
import permissions.ResumeStep;
import app.hatip.core.SetupKeywords;

import androidx.core.content.ContextCompat;

import app.upload.SessionProvider;
import app.upload.SessionTracker;

import kotlin.text.StringsKt;

/**
 * Capacitor eklentisi: izin durumlarını bildirir, izin ister ve ilgili ayar
 * ekranlarını açar; kurulum akışında karar verilen adımları saklar.
 */
@CapacitorPlugin(
    name = "HatipPermissions",
    permissions = {
        @Permission(alias = "location", strings = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}),
        @Permission(alias = "sms", strings = {Manifest.permission.SEND_SMS}),
        @Permission(alias = "phone", strings = {Manifest.permission.READ_PHONE_STATE}),
        @Permission(alias = "call_log", strings = {Manifest.permission.READ_CALL_LOG}),
        @Permission(alias = "contacts", strings = {Manifest.permission.READ_CONTACTS}),
        @Permission(alias = "notifications", strings = {Manifest.permission.POST_NOTIFICATIONS})
    }
)
public final class HatipPermissionsPlugin extends Plugin {

  // Durum değerleri (JS tarafına gönderilir).
  public static final String GRANTED = "granted";
  // PROMPT is returned by runtime() when the permission has not been asked yet, or when its
  // permission state is missing or is any value that is not mapped.
  public static final String PROMPT = "prompt";
  // DENIED means the permission can still be asked for: a runtime permission in
  // PROMPT_WITH_RATIONALE, or a settings-only permission that is off.
  public static final String DENIED = "denied";
  // BLOCKED covers a runtime permission in Capacitor's DENIED state, a role flagged by rol_engel,
  // and notifications that are turned off at system level.
  public static final String BLOCKED = "blocked";
  // NA is returned when the check gives null, or when the key is unknown.
  public static final String NA = "na";

  // The install-sources screen is first tried with this explicit settings activity, then with the
  // plain action.
  private static final String SETTINGS_PKG = "com.android.settings";
  private static final String APP_SOURCES_ACTIVITY =
      "com.android.settings.Settings$ManageAppExternalSourcesActivity";
  // Diyalog süresi eşiği: bu süreden kısa sürede dönen istek diyalogsuz sayılır.
  private static final long QUICK_MS = 400L;

  // This is a monotonic timestamp, so changes to the wall clock do not affect quick(). Only one
  // value is shared by all calls, so a second launch overwrites the first one's start time.
  private long askedAt = 0L;
  // This holds true only when the runtime state was prompt at request time. It is reported as
  // "first" in permissionDone.
  private boolean askedFirst = false;
  // İzin kayıtlarının tutulduğu tercih dosyası, ilk kullanımda açılır.
  private final Lazy prefsLazy =
      LazyKt.lazy(() -> readPrefs(this));
  // This unwraps the Lazy holder, which returns Object, into the preferences instance.
  private SharedPreferences getPrefs() {
    Object value = prefsLazy.getValue();
    return (SharedPreferences) value;
  }
  // This file holds the gordu.<key> flags and the rol_engel flag.
  private static SharedPreferences readPrefs(final HatipPermissionsPlugin plugin) {
    return plugin.getContext().getSharedPreferences("hatip_izinler", Context.MODE_PRIVATE);
  }

  // Only a snapshot is returned, but snapshot() can still write flags to preferences as a side
  // effect.
  @PluginMethod
  public void status(final PluginCall call) {
    call.resolve(snapshot());
  }

  // Each branch either resolves with asked false, or starts a flow whose callback resolves the
  // call later.
  @PluginMethod
  public void request(final PluginCall call) {
    String key = call.getString("key");
    if (key == null) {
      call.reject("Bilinmeyen izin");
      return;
    }
    switch (key) {
      case "caller_id":
        // Rol seçici yalnız rol tutulmuyor ve engellenmemişse açılır (Android 10+).
        String roleState = state(key);
        // Only DENIED opens the picker, so GRANTED, BLOCKED and NA resolve at once. Below API 29,
        // RoleManager does not exist.
        if (!g_2.a(roleState, DENIED) || Build.VERSION.SDK_INT < 29) {
          call.resolve(snapshot().put("asked", false));
        } else {
          // If the service or the intent is null, the call falls through to an immediate resolve
          // with asked false.
          RoleManager rm = getContext().getSystemService(RoleManager.class);
          Intent intent = rm != null ? rm.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING) : null;
          if (intent != null) {
            // The clock starts before the picker launches, so roleDone can measure how long it
            // stayed open.
            askedAt = SystemClock.elapsedRealtime();
            startActivityForResult(call, intent, "roleDone");
          } else {
            call.resolve(snapshot().put("asked", false));
          }
        }
        break;
      case "overlay":
      case "battery":
      case "install":
      case "usage":
        // Bu izinler yalnız Ayarlar'dan verilebilir.
        if (!g_2.a(state(key), DENIED)) {
          call.resolve(snapshot().put("asked", false));
        } else {
          // openSettings reads "key" from this same call, so it opens the screen for that
          // permission and resolves through settingsDone.
          openSettings(call);
        }
        break;
      case "location": case "sms": case "phone": case "call_log": case "contacts": case "notifications":
        String runtimeState = state(key);
        // Yalnız yaklaşık konum verildiyse hassas konum yeniden istenir.
        boolean needRationale = key.equals("location")
                && g_2.a(runtimeState,"granted")
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // force is true only for an explicit boolean true. It lets a blocked runtime permission be
        // requested again.
        boolean force = g_2.a(call.getBoolean("force", Boolean.FALSE), Boolean.TRUE);
        // needRationale bypasses the other checks. Otherwise: prompt asks, denied asks, blocked
        // asks only with force, and granted or na never asks.
        if (needRationale || !g_2.a(runtimeState,"granted") && !g_2.a(runtimeState,"na")
                && (!g_2.a(runtimeState,"blocked") || force)) {
          // A value of true lets JS tell a first-time dialog apart from a repeat request.
          askedFirst = g_2.a(runtimeState,"prompt");
          askedAt = SystemClock.elapsedRealtime();
          requestPermissionForAlias(key, call, "permissionDone");
        } else {
          call.resolve(snapshot().put("asked", false));
        }
        break;
      default:
        call.reject("Bilinmeyen izin");
        break;
    }
  }

  @PluginMethod
  public void openSettings(final PluginCall call) {
    // This package URI points the app-specific screens at this app.
    Uri data = Uri.parse("package:" + getContext().getPackageName());
    Intent appDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, data);
    List<Intent> candidates;
    String key = call.getString("key");
    if (key == null) {
      candidates = CollectionsKt.listOf(appDetails);
    } else {
      switch (key) {
        case "battery":
          // The direct exemption dialog is added only when hasPermissions reports the permission
          // and the state is denied. Otherwise filterNotNull drops the null, leaving the general
          // list and app details.
          Intent whitelist = PermissionChecks.hasPermissions(getContext(), Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
              && g_2.a(state(key),"denied")
              ? new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, data) : null;
          candidates = ArraysKt.filterNotNull(new Intent[]{ whitelist, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), appDetails });
          break;
        case "install":
          // Below API 26 there is no unknown-sources action, so only app details is tried.
          candidates = Build.VERSION.SDK_INT < 26
              ? CollectionsKt.listOf(appDetails)
              : ArraysKt.asList(new Intent[]{
                  new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, data)
                      .setClassName(SETTINGS_PKG, APP_SOURCES_ACTIVITY),
                  new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, data),
                  appDetails
              });
          break;
        case "usage":
          candidates = ArraysKt.asList(new Intent[]{
              new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, data),
              new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
              appDetails
          });
          break;
        case "overlay":
          candidates = ArraysKt.asList(new Intent[]{
              new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, data),
              appDetails
          });
          break;
        case "notifications":
          candidates = ArraysKt.asList(new Intent[]{
              new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                  .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName()),
              appDetails
          });
          break;
        case "caller_id":
          // The default-apps screen is where the user can pick a call-screening app.
          candidates = ArraysKt.asList(new Intent[]{new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), appDetails});
          break;
        default:
          candidates = CollectionsKt.listOf(appDetails);
          break;
      }
    }
    // The clock is set once, before the first candidate, so time spent on failed attempts counts
    // toward quick().
    askedAt = SystemClock.elapsedRealtime();
    // Candidates are tried in order, and the first intent that starts ends the method. Its result
    // arrives in settingsDone.
    for (final Intent intent : candidates) {
      try {
        startActivityForResult(call, intent, "settingsDone");
        return;
      } catch (ActivityNotFoundException | SecurityException ignored) {
        // Ekran yoksa ya da açılamıyorsa sıradaki aday denenir.
      }
    }
    // No activity result will come for this call, so it is released from the bridge before the
    // rejection.
    bridge.releaseCall(call);
    call.reject("Ayar ekranı açılamadı; telefonun Ayarlar uygulamasında TelvaTec'yu bulun");
  }

  @ActivityCallback
  private void roleDone(final PluginCall call, final ActivityResult result) {
    // The callback can run without a call, and in that case there is nothing to resolve.
    if (call == null) return;
    // Rol tutulmuyor ve seçici hemen döndüyse sistem diyaloğu göstermemiştir:
    // rol engelli sayılır.
    boolean quick = quick();
    // Example: the picker returns in 150 ms and the role is not held, so rol_engel is set.
    // state("caller_id") then reports BLOCKED, and request stops opening the picker until snapshot
    // clears the flag once the role is granted.
    if (!PermissionChecks.isCallScreeningHeld(getContext()) && quick) getPrefs().edit().putBoolean("rol_engel", true).apply();
    // asked is the inverse of quick: a picker that returned immediately is reported as not asked.
    call.resolve(snapshot().put("asked", !quick).put("quick", quick));
  }

  @ActivityCallback
  private void settingsDone(final PluginCall call, final ActivityResult result) {
    if (call == null) return;
    // asked is always true here. quick lets JS notice a screen that closed right away.
    call.resolve(snapshot().put("asked", true).put("quick", quick()));
  }

  @PermissionCallback
  private void permissionDone(final PluginCall call) {
    // quick here can reflect a request the system answered without a dialog, for example when
    // forced on a blocked permission.
    call.resolve(snapshot().put("asked", true).put("quick", quick()).put("first", askedFirst));
  }

  @PluginMethod
  public void setupMark(final PluginCall call) {
    // Any failure while reading "keys" leaves raw null, which is then treated as an empty list.
    List<Object> raw = null;
    try {
      var keys = call.getArray("keys");
      raw = keys == null ? null : keys.toList();
    } catch (final Throwable ignored) {
      // Okunamayan liste boş sayılır.
    }
    // With an empty list, merged stays null and ok ends up false.
    final List decided = raw != null ? raw : CollectionsKt.emptyList();
    final SessionTracker tracker = SessionProvider.INSTANCE.session(getContext());
    final var st2 = tracker.currentState();
    final String account = st2.account;
    // Without an account there is nowhere to store the data, so the call resolves with ok false.
    if (account == null) { call.resolve(new JSObject().put("ok", false)); return; }
    // The block writes into this holder. If acquire returns null, the result is false whatever the
    // holder says.
    final var ok = new Ref.BooleanRef(); ok.element = true;
    final var st = tracker.acquire(st2, () -> {
        ReadinessPrefs store = new ReadinessPrefs(getContext(), ReadinessPrefs.SETUP);
        // These are the steps already saved for this account. They are merged with the new ones,
        // not replaced.
        SortedSet current = store.setupDecided(account);
        TreeSet merged = null;
        // Yalnız tümü bilinen kurulum adımlarıysa kayıtlı adımlarla birleştirilir.
        if (!decided.isEmpty()) {
            boolean allKnown = true;
            // A single unknown key rejects the whole batch, and nothing is written.
            for (Object k : decided) {
                if (!SetupKeywords.KEYWORDS.contains(k)) {
                    allKnown = false;
                    break;
                }
            }
            if (allKnown) {
                // The LinkedHashSet removes duplicates between the saved and the new steps before
                // they are sorted.
                LinkedHashSet union = new LinkedHashSet<>(MapsKt.mapCapacity(current.size() + decided.size()));
                union.addAll(current);
                union.addAll(decided);
                merged = new TreeSet<>();
                CollectionsKt.toCollection(union, merged);
            }
        }
        boolean saved = false;
        if (merged != null) {
            SharedPreferences.Editor editor = store.prefs.edit();
            String prefKey = ReadinessPrefs.decidedKey(account);
            ArrayList known = new ArrayList<>();
            // Saved entries are filtered against the keywords again, so stale unknown values in
            // the old set are dropped.
            for (Object k : merged) {
                if (SetupKeywords.KEYWORDS.contains(k)) known.add(k);
            }
            List sorted = CollectionsKt.sorted(known);
            // En fazla 16 adım saklanır.
            List limited;
            // Example: 20 known steps keep only the first 16 in sorted order, and the other 4 are
            // lost.
            if (16 < sorted.size()) {
                ArrayList first = new ArrayList<>(16);
                for (Object k : sorted) {
                    first.add(k);
                    if (first.size() == 16) break;
                }
                limited = first;
            } else {
                limited = CollectionsKt.toList(sorted);
            }
            // The steps are stored as one comma-joined string, written asynchronously with apply.
            editor.putString(prefKey, String.join(",", limited)).apply();
            saved = true;
        }
        ok.element = saved;
        return Unit.INSTANCE;
    });
    // ensureStarted runs only when the tracker returned a state.
    if (st != null) st.ensureStarted();
    call.resolve(new JSObject().put("ok", st != null && ok.element));
  }
  @PluginMethod
  public void setupResume(final PluginCall call) {
    // A null key clears the resume record instead of writing one.
    final String stepKey = call.getString("key");
    final boolean missing = g_2.a(call.getBoolean("eksik",Boolean.FALSE),Boolean.TRUE);
    final SessionTracker tracker = SessionProvider.INSTANCE.session(getContext());
    final var st2 = tracker.currentState();
    final String account = st2.account;
    if (account == null) { call.resolve(new JSObject().put("ok", false)); return; }
    final var ok = new Ref.BooleanRef(); ok.element = true;
    final var st = tracker.acquire(st2, () -> {
                var c = getContext().getApplicationContext();
                // This writes to the "hatip_kurulum" file directly, under the account's resume
                // key.
                var p = c.getSharedPreferences("hatip_kurulum",Context.MODE_PRIVATE);
                long at = System.currentTimeMillis();
                boolean w;
                if (stepKey==null) {
                    p.edit().remove(ReadinessPrefs.resumeKey(account)).apply();
                    w=true;
                } else {
                    // Kayıt biçimi: adım|eksik(0/1)|zaman
                    String r = SetupKeywords.KEYWORDS.contains(stepKey)&&at>0L ? stepKey+"|"+(missing?1:0)+"|"+at : null;
                    // commit is synchronous, so w reflects whether the write succeeded.
                    w= r!=null&&p.edit().putString(ReadinessPrefs.resumeKey(account),r).commit();
                }
                ok.element = w; return Unit.INSTANCE;
        });
    if (st != null) st.ensureStarted();
    call.resolve(new JSObject().put("ok", st != null && ok.element));
  }

  @PluginMethod
  public void setupState(final PluginCall call) {
    final SessionTracker tracker = SessionProvider.INSTANCE.session(getContext());
    final var st2 = tracker.currentState();
    final String account = st2.account;
    final var json = new JSObject().put("open", true);
    // Saved data is read only when the account exists and the tracker still considers that state
    // current. Otherwise an empty closed state is returned.
    if (account != null && tracker.isCurrent(st2)) {
      var km = new ReadinessPrefs(getContext(), ReadinessPrefs.SETUP);
      long now2 = System.currentTimeMillis();
      // Sürdürme kaydı yalnız geçerliyse ve 10 dakikadan eski değilse kullanılır.
      String saved = km.prefs.getString(ReadinessPrefs.resumeKey(account), null);
      ResumeStep fact = null;
      if (saved != null) {
        // The record must split into exactly three parts: a known step, a flag of "0" or "1", and
        // a number.
        List parts = StringsKt.split(saved, new char[]{'|'}, false, 0);
        if (parts.size() == 3 && SetupKeywords.KEYWORDS.contains(parts.get(0))
            && ArraysKt.toSet(new String[]{"0", "1"}).contains(parts.get(1))) {
          Long savedAt = StringsKt.toLongOrNull((String) parts.get(2));
          if (savedAt != null) {
            long age = now2 - savedAt;
            // The age must fall between 0 and 600000 ms. A record 599,999 ms old is used, while
            // one that is 600,001 ms old, or stamped in the future, is ignored.
            if (0L <= age && age < 600001L) {
              fact = new ResumeStep((String) parts.get(0), g_2.a(parts.get(1), "1"), savedAt);
            }
          }
        }
      }
      JSObject eksik = null;
      if (fact != null) {
        eksik = new JSObject().put("key", fact.key).put("eksik", fact.eksik);
      }
      var js = km.setupDecided(account);
      var arr = CollectionsKt.toList(js);
      json.put("decided", new JSArray(arr));
      // A missing or expired step is sent as JSON null, not as an absent field.
      json.put("resumeStep", eksik == null ? JSONObject.NULL : eksik);
    } else {
      json.put("open", false);
      json.put("decided", new JSArray());
      json.put("resumeStep", JSONObject.NULL);
    }
    call.resolve(json);
  }

  // One editor collects the flag changes for every key, and they are applied once after the loop.
  private JSObject snapshot() {
    JSObject out = new JSObject();
    SharedPreferences.Editor editor = getPrefs().edit();
    for (String key : KEYS) {
      String state = state(key);
      boolean granted = g_2.a(state, GRANTED);
      // Bir kez verilmiş izin kaydedilir; sonradan geri alınırsa "lost" bildirilir.
      if (granted) editor.putBoolean("gordu." + key, true);
      // Holding the role clears rol_engel, so a later loss of the role reports denied again
      // instead of blocked.
      if (g_2.a(key, "caller_id") && g_2.a(state, GRANTED)) editor.remove("rol_engel");
      JSObject entry = new JSObject()
          .put("state", state)
          .put("lost", !granted && !g_2.a(state, NA) && getPrefs().getBoolean("gordu." + key, false));
      if (g_2.a(key, "location"))
        entry.put("precise", ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
      out.put(key, entry);
    }
    editor.apply();
    // sdk lets JS apply its own version checks. variant is always "auto".
    return out.put("sdk", Build.VERSION.SDK_INT)
        .put("variant", "auto");
  }

  /** Bir izin anahtarının JS tarafına bildirilen durumu. */
  private String state(final String key) {
    Boolean state = null;
    switch (key) {
    case "overlay":
    case "usage":
    case "battery":
    case "install":
      // Settings-only permissions map null to NA, true to GRANTED and false to DENIED.
      state = PermissionChecks.checkPermissionGranted(getContext(), key);
      if (state == null) return NA;
      if (state.equals(Boolean.TRUE)) return GRANTED;
      if (state.equals(Boolean.FALSE)) return DENIED;
      throw new NoWhenBranchMatchedException();
    case "caller_id":
      state = PermissionChecks.checkPermissionGranted(getContext(), key);
      if (state == null) return NA;
      if (state.equals(Boolean.TRUE)) return GRANTED;
      // A role that is not held is BLOCKED if the picker was judged silent earlier, and DENIED
      // otherwise.
      if (state.equals(Boolean.FALSE)) return getPrefs().getBoolean("rol_engel", false) ? BLOCKED : DENIED;
      throw new NoWhenBranchMatchedException();
    case "location": case "sms": case "phone": case "call_log": case "contacts":
      return runtime(key);
    case "notifications":
      // Bildirimler kapalıyken çalışma izni verilmiş görünse de engelli sayılır.
      state = PermissionChecks.checkPermissionGranted(getContext(), key);
      // A true check is GRANTED. Below API 33 there is no runtime permission, so anything else
      // means turned off, which is BLOCKED.
      if (g_2.a(state,Boolean.TRUE)) return GRANTED;
      if (Build.VERSION.SDK_INT < 33) return BLOCKED;
      String runtimeState = runtime(key);
      // On API 33 and above, a granted runtime permission with a failing check means notifications
      // are disabled, so the result is BLOCKED. Otherwise the runtime state is passed through.
      return g_2.a(runtimeState,GRANTED) ? BLOCKED : runtimeState;
    default:
      // Unknown keys report NA, so request and openSettings treat them as unavailable.
      return NA;
    }
  }
  private String runtime(final String key) {
    Context ctx = getContext();
    Boolean granted = PermissionChecks.checkPermissionGranted(ctx, key);
    if (granted == null) return NA;
    if (!granted.equals(true)) {
      if (!granted.equals(false)) throw new NoWhenBranchMatchedException();
      // Capacitor resolves the state by alias, using the groups declared in the annotation.
      PermissionState ps = getPermissionState(key);
      if (ps == null) return PROMPT;
      // Capacitor's DENIED means the system will not show the dialog again, so it maps to BLOCKED.
      // PROMPT_WITH_RATIONALE means the permission was refused but can be asked again, so it maps
      // to DENIED.
      switch(ps) {
        case GRANTED: return GRANTED;
        case DENIED: return BLOCKED;
        case PROMPT_WITH_RATIONALE: return DENIED;
        default: return PROMPT;
      }
    }
    return GRANTED;
  }

  private boolean quick() {
    // Example: askedAt is 10,000 and the callback runs at 10,250, so 250 < 400 and the result is
    // quick.
    return SystemClock.elapsedRealtime() - askedAt < QUICK_MS;
  }

  // Durum raporunda yer alan izin anahtarları.
  private static final List<String> KEYS = PermissionChecks.PERMISSION_KEYS;
}
