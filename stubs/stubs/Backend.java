/*
 * Runs an in-memory HTTP server on a random loopback port that answers the app's API calls from
 * static maps filled by earlier calls. start() stops any previous server, clears all state through
 * reset(), registers the routes once, and writes the new base URL into the app's shared
 * preferences. serve() reads each request, lowercases its header names, decodes its query, logs
 * "METHOD /path", and hands it to the first route that match() finds by method and equal segment
 * count; a handler's exception becomes a 500 server_error reply. Handlers key their state by the
 * "tid:uid" account of a token that issueToken stored, so /auth/token must come first. For SMS,
 * the phone must call PUT /device/sim to become the sender before claimJobs accepts it, and must
 * call begin before it reports a result.
 */
package stubs;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend: one HTTP server on 127.0.0.1 (random port) answering from what
 * earlier calls stored (state in memory, cleared by start()). All three base URLs of the app
 * (app.core.Endpoints) point at http://127.0.0.1:PORT/api/v1 after start().
 * Routes are registered in routes().
 */
public final class Backend {
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** One request: method, path (below /api/v1), path and query parameters, headers, JSON body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String rawBody;

        Request(String method, String path, String rawBody) {
            this.method = method;
            this.path = path;
            this.rawBody = rawBody;
        }

        /** The JSON body ({} when empty). */
        public JSONObject body() throws Exception {
            return rawBody == null || rawBody.trim().isEmpty() ? new JSONObject() : new JSONObject(rawBody);
        }

        /** The bearer token, or null. */
        public String token() {
            String h = headers.get("authorization");
            return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
        }

        /** The account ("tid:uid") of an issued bearer token, or null. */
        public String account() {
            String t = token();
            return t == null ? null : TOKENS.get(t);
        }

        /** X-Device-Id, or null. */
        public Long device() {
            String h = headers.get("x-device-id");
            return h == null || h.isEmpty() ? null : Long.valueOf(h);
        }
    }

    /** A reply: status and a JSON body (JSONObject, JSONArray or null). */
    public static final class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** An error with the body {"code": code} the app reads. */
        public static Reply error(int status, String code) {
            return new Reply(status, new JSONObject(Map.of("code", code)));
        }

        @Override
        public String toString() {
            return status + (body == null ? "" : " " + body);
        }
    }

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    // ── state (in memory; reset() clears it) ──
    /** Issued tokens -> account "tid:uid". */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Registered devices: token -> device id. */
    public static final Map<String, Long> DEVICES = new ConcurrentHashMap<>();
    public static final AtomicLong IDS = new AtomicLong(100);
    /** Every request seen, "METHOD /path", oldest first. */
    public static final List<String> LOG = new ArrayList<>();

    private static void routes() {
        // ── session (H1) ──
        route("POST /auth/token", Backend::issueToken);
        route("POST /device/register", Backend::registerDevice);
        // ── other areas: add `route("METHOD /path/{param}", Backend::handler);` lines below ──
        route("POST /message-jobs", Backend::addJobRoute);
        route("GET /message-jobs", Backend::messageJobs);
        route("POST /device/message-jobs/claim", Backend::claimJobs);
        route("POST /device/message-jobs/{jobId}/begin", Backend::beginJob);
        route("POST /device/message-attempts/{attemptId}/result", Backend::attemptResult);
        route("GET /device/message-attempts/{attemptId}", Backend::attemptStatus);
        route("PUT /device/sim", Backend::registerSim);
        route("GET /device/session", Backend::deviceSession);
        route("PUT /app/version", Backend::storeRelease);
        route("GET /app/version", Backend::release);
        route("PUT /app/apk", Backend::storeApk);
        route("GET /app/apk", Backend::apk);
        route("POST /device/readiness", Backend::storeReadiness);
        route("GET /device/readiness", Backend::readiness);
        route("POST /customers", Backend::addCustomer);
        route("GET /calls/directory", Backend::callDirectory);
        route("POST /calls/events", Backend::callEvents);
        route("GET /calls/events", Backend::storedCallEvents);
        route("PUT /calls/rights", Backend::setRights);
        route("GET /meta", Backend::meta);
        route("PUT /live/settings", Backend::liveSettings);
        route("POST /live/session", Backend::openLiveSession);
        route("POST /live/location", Backend::liveLocation);
        route("POST /live/ping", Backend::livePing);
        route("DELETE /live/location", Backend::closeLiveSession);
        route("GET /live/sessions", Backend::liveSessions);
        route("POST /live/sessions/{sessionId}/close", Backend::officeCloseLiveSession);
    }

    private static void reset() {
        TOKENS.clear();
        DEVICES.clear();
        IDS.set(100);
        synchronized (LOG) {
            LOG.clear();
        }
        // ── other areas: clear your state here ──
        JOBS.clear();
        ATTEMPTS.clear();
        SIMS.clear();
        SENDERS.clear();
        REVOKED.clear();
        smsUpdateRequired = false;
        RELEASE = null;
        APK = null;
        READINESS.clear();
        CUSTOMERS.clear();
        CALL_EVENTS.clear();
        DIRECTORY_VERSION.clear();
        RIGHTS.clear();
        LIVE_SESSIONS.clear();
        PLAIN_LOCATIONS.clear();
        liveSession = true;
        liveTrackingDisabled = false;
        Device.reset();
        Services.reset();
    }

    /** Requires an issued bearer token; null when fine, else the 401 reply. */
    public static Reply unauthorized(Request r) {
        return r.account() == null ? Reply.error(401, "unauthorized") : null;
    }

    // ── session (H1) ──

    /** The web app's sign-in, reduced: {tid, uid} -> {token}, a JWT-shaped token whose payload holds tid and uid. */
    static Reply issueToken(Request r) throws Exception {
        JSONObject b = r.body();
        long tid = b.optLong("tid", 1);
        long uid = b.optLong("uid", IDS.incrementAndGet());
        String token = token(tid, uid);
        TOKENS.put(token, tid + ":" + uid);
        return Reply.ok(new JSONObject().put("token", token));
    }

    /** {name?} with the bearer token -> {device_id}; the same token gets the same id again. */
    static Reply registerDevice(Request r) {
        Reply denied = unauthorized(r);
        if (denied != null) {
            return denied;
        }
        long id = DEVICES.computeIfAbsent(r.token(), t -> IDS.incrementAndGet());
        return Reply.ok(new JSONObject(Map.of("device_id", id)));
    }

    /** A JWT-shaped token for tid/uid (not signed). */
    public static String token(long tid, long uid) {
        String payload = java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"tid\":" + tid + ",\"uid\":" + uid + "}").getBytes(StandardCharsets.UTF_8));
        return "eyJhbGciOiJub25lIn0." + payload + ".s" + IDS.incrementAndGet();
    }

    // ── sms (H5) ──
    /** Message jobs by id: {id, phone, body, account?, state queued|leased|begun|done|cancelled, lease_id, leased_to, attempt_id}. */
    public static final Map<Long, JSONObject> JOBS = new ConcurrentHashMap<>();
    /** Attempts by attempt id: {job_id, status sending|sent|failed|unknown, final, parts_sent, parts_total, error}. */
    public static final Map<String, JSONObject> ATTEMPTS = new ConcurrentHashMap<>();
    /** SIM registrations: token -> {subscription_id, slot, carrier, device_name}. */
    public static final Map<String, JSONObject> SIMS = new ConcurrentHashMap<>();
    /** The SMS sender of each account: account -> token of the phone that registered its SIM last. */
    public static final Map<String, String> SENDERS = new ConcurrentHashMap<>();
    /** Revoked device tokens: every SMS route answers 403 device_revoked. */
    public static final java.util.Set<String> REVOKED = ConcurrentHashMap.newKeySet();
    /** When set, the SMS routes answer 426 client_update_required. */
    public static volatile boolean smsUpdateRequired;

    /** Queues a message job (for every account when account is null); returns its id. */
    public static synchronized long addJob(String phone, String body, String account) throws Exception {
        long id = IDS.incrementAndGet();
        JOBS.put(id, new JSONObject().put("id", id).put("phone", phone).put("body", body)
                .put("account", account == null ? JSONObject.NULL : account).put("state", "queued"));
        return id;
    }

    /** POST /message-jobs {phone, body, account?} -> {id}: the office side queueing an SMS. */
    static Reply addJobRoute(Request r) throws Exception {
        JSONObject b = r.body();
        long id = addJob(b.getString("phone"), b.getString("body"), b.isNull("account") ? null : b.optString("account"));
        return Reply.ok(new JSONObject().put("id", id));
    }

    /** GET /message-jobs -> {jobs: [{id, phone, body, account, state, result?, ..., attempts: [{attempt_id, status, ...}]}]}. */
    static synchronized Reply messageJobs(Request r) throws Exception {
        org.json.JSONArray jobs = new org.json.JSONArray();
        for (JSONObject job : new java.util.TreeMap<>(JOBS).values()) {
            org.json.JSONArray attempts = new org.json.JSONArray();
            for (Map.Entry<String, JSONObject> a : ATTEMPTS.entrySet()) {
                if (a.getValue().getLong("job_id") != job.getLong("id")) continue;
                attempts.put(new JSONObject(a.getValue().toString()).put("attempt_id", a.getKey()));
            }
            jobs.put(new JSONObject(job.toString()).put("attempts", attempts));
        }
        return Reply.ok(new JSONObject().put("jobs", jobs));
    }

    /** The common refusals of the device SMS routes, or null. */
    static Reply smsDenied(Request r) {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        if (smsUpdateRequired) return Reply.error(426, "client_update_required");
        if (REVOKED.contains(r.token())) return Reply.error(403, "device_revoked");
        return null;
    }

    /** POST /device/message-jobs/claim {limit} -> {jobs: [{id, lease_id, phone, body}]}; only the account's sender may claim. */
    static synchronized Reply claimJobs(Request r) throws Exception {
        Reply denied = smsDenied(r);
        if (denied != null) return denied;
        if (!r.token().equals(SENDERS.get(r.account()))) return Reply.error(403, "sms_sender_required");
        int limit = r.body().optInt("limit", 10);
        org.json.JSONArray jobs = new org.json.JSONArray();
        for (JSONObject job : new java.util.TreeMap<>(JOBS).values()) {
            if (jobs.length() >= limit) break;
            boolean mine = job.isNull("account") || job.getString("account").equals(r.account());
            if (!mine || !"queued".equals(job.getString("state"))) continue;
            String lease = "l-" + java.util.UUID.randomUUID();
            job.put("state", "leased").put("lease_id", lease).put("leased_to", r.token());
            jobs.put(new JSONObject().put("id", job.getLong("id")).put("lease_id", lease)
                    .put("phone", job.getString("phone")).put("body", job.getString("body")));
        }
        return Reply.ok(new JSONObject().put("jobs", jobs));
    }

    /** POST /device/message-jobs/{jobId}/begin {lease_id, attempt_id}: the leased job starts sending. */
    static synchronized Reply beginJob(Request r) throws Exception {
        Reply denied = smsDenied(r);
        if (denied != null) return denied;
        JSONObject b = r.body();
        JSONObject job = JOBS.get(Long.valueOf(r.params.get("jobId")));
        if (job == null) return Reply.error(404, "job_gone");
        if ("cancelled".equals(job.getString("state"))) return Reply.error(409, "job_cancelled");
        if (!"leased".equals(job.getString("state")) || !b.optString("lease_id").equals(job.optString("lease_id"))
                || !r.token().equals(job.optString("leased_to"))) {
            return Reply.error(409, "lease_lost");
        }
        String attempt = b.getString("attempt_id");
        job.put("state", "begun").put("attempt_id", attempt);
        ATTEMPTS.put(attempt, new JSONObject().put("job_id", job.getLong("id")).put("status", "sending").put("final", false));
        return Reply.ok(new JSONObject());
    }

    /**
     * POST /device/message-attempts/{attemptId}/result {status, parts_sent, parts_total, error}: stores the
     * final result; the same result again is fine, a different one is a result_conflict.
     */
    static synchronized Reply attemptResult(Request r) throws Exception {
        Reply denied = smsDenied(r);
        if (denied != null) return denied;
        JSONObject attempt = ATTEMPTS.get(r.params.get("attemptId"));
        if (attempt == null) return Reply.error(404, "attempt_not_found");
        JSONObject b = r.body();
        if (attempt.getBoolean("final")) {
            boolean same = attempt.getString("status").equals(b.optString("status"))
                    && attempt.opt("parts_sent").toString().equals(b.opt("parts_sent") + "");
            return same ? Reply.ok(new JSONObject()) : Reply.error(409, "result_conflict");
        }
        attempt.put("status", b.getString("status")).put("final", true)
                .put("parts_sent", b.opt("parts_sent")).put("parts_total", b.opt("parts_total")).put("error", b.opt("error"));
        JSONObject job = JOBS.get(attempt.getLong("job_id"));
        if (job != null) job.put("state", "done").put("result", b.getString("status"));
        return Reply.ok(new JSONObject());
    }

    /** GET /device/message-attempts/{attemptId} -> {status, final, parts_sent, parts_total, error}. */
    static Reply attemptStatus(Request r) throws Exception {
        Reply denied = smsDenied(r);
        if (denied != null) return denied;
        JSONObject attempt = ATTEMPTS.get(r.params.get("attemptId"));
        return attempt == null ? Reply.error(404, "attempt_not_found") : Reply.ok(new JSONObject(attempt.toString()));
    }

    /** PUT /device/sim {subscription_id, slot, carrier, device_name}: this phone becomes its account's SMS sender. */
    static Reply registerSim(Request r) throws Exception {
        Reply denied = smsDenied(r);
        if (denied != null) return denied;
        SIMS.put(r.token(), r.body());
        SENDERS.put(r.account(), r.token());
        return deviceSession(r);
    }

    /** GET /device/session -> {device_id, subscription_id, sms_sender}: the server's view of this phone. */
    static Reply deviceSession(Request r) throws Exception {
        Reply denied = smsDenied(r);
        if (denied != null) return denied;
        long id = DEVICES.computeIfAbsent(r.token(), t -> IDS.incrementAndGet());
        JSONObject sim = SIMS.get(r.token());
        return Reply.ok(new JSONObject().put("device_id", id)
                .put("subscription_id", sim == null ? JSONObject.NULL : sim.opt("subscription_id"))
                .put("sms_sender", r.token().equals(SENDERS.get(r.account()))));
    }

    // ── update (H7) ──
    /** The release JSON last stored with PUT /app/version, and the APK bytes of PUT /app/apk. */
    public static volatile String RELEASE;
    public static volatile byte[] APK;

    /** Stores the release JSON ({"auto": {...}}) that GET /app/version serves. */
    static Reply storeRelease(Request r) throws Exception {
        RELEASE = r.body().toString();
        return Reply.ok(new JSONObject());
    }

    /**
     * The stored release; when an APK is stored, a missing apk_url points at GET /app/apk and a
     * missing apk_sha256 is the SHA-256 of the bytes served there.
     */
    static Reply release(Request r) throws Exception {
        if (RELEASE == null) {
            return Reply.error(404, "no_release");
        }
        JSONObject release = new JSONObject(RELEASE);
        JSONObject auto = release.optJSONObject("auto");
        byte[] apk = APK;
        if (auto != null && apk != null) {
            if (!auto.has("apk_url")) {
                auto.put("apk_url", "http://" + r.headers.get("host") + "/api/v1/app/apk");
            }
            if (!auto.has("apk_sha256")) {
                StringBuilder hex = new StringBuilder();
                for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(apk)) {
                    hex.append(String.format("%02x", b));
                }
                auto.put("apk_sha256", hex.toString());
            }
        }
        return Reply.ok(release);
    }

    /** Stores the APK bytes (the raw request body). */
    static Reply storeApk(Request r) {
        APK = r.rawBody.getBytes(StandardCharsets.UTF_8);
        return Reply.ok(new JSONObject(Map.of("size", APK.length)));
    }

    static Reply apk(Request r) {
        byte[] apk = APK;
        return apk == null ? Reply.error(404, "no_apk") : Reply.ok(apk);
    }

    // ── readiness (H2) ──
    /** The last readiness report per account, with the sender's device id and a receive counter. */
    public static final Map<String, JSONObject> READINESS = new ConcurrentHashMap<>();

    /** The app's readiness report {checks, verdicts, sms_reason, sdk, release, model, vendor, vendor_checked}. */
    static Reply storeReadiness(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) {
            return denied;
        }
        JSONObject before = READINESS.get(r.account());
        JSONObject stored = new JSONObject().put("report", r.body())
                .put("device", r.device() == null ? JSONObject.NULL : r.device())
                .put("count", before == null ? 1 : before.getInt("count") + 1);
        READINESS.put(r.account(), stored);
        return Reply.ok(new JSONObject().put("count", stored.getInt("count")));
    }

    /** The account's last report {report, device, count}; 404 no_report before the first one. */
    static Reply readiness(Request r) {
        Reply denied = unauthorized(r);
        if (denied != null) {
            return denied;
        }
        JSONObject stored = READINESS.get(r.account());
        return stored == null ? Reply.error(404, "no_report") : Reply.ok(stored);
    }

    // ── calls (H3) ──
    /** Customers per account: [{id, phone, name, order_no, status_label}], as the web app adds them. */
    public static final Map<String, List<JSONObject>> CUSTOMERS = new ConcurrentHashMap<>();
    /** Uploaded call outcomes per account by device_event_id: {device_event_id, phone, outcome, occurred_at}. */
    public static final Map<String, Map<String, JSONObject>> CALL_EVENTS = new ConcurrentHashMap<>();
    /** The directory version per account (its etag), raised by every customer added and every change of rights. */
    public static final Map<String, Long> DIRECTORY_VERSION = new ConcurrentHashMap<>();
    /** The rights per account that GET /calls/directory answers as can: {customer, order}, both true until PUT /calls/rights. */
    public static final Map<String, JSONObject> RIGHTS = new ConcurrentHashMap<>();

    /** The last ten digits of a number (null under seven digits), the directory's key. */
    static String phoneKey(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() < 7 ? null : digits.substring(Math.max(0, digits.length() - 10));
    }

    /** POST /customers {phone, name, order_no?, status_label?} -> {id}: the web app adding a customer. */
    static synchronized Reply addCustomer(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        JSONObject b = r.body();
        if (phoneKey(b.optString("phone")) == null) return Reply.error(422, "invalid_phone");
        long id = IDS.incrementAndGet();
        CUSTOMERS.computeIfAbsent(r.account(), a -> new ArrayList<>()).add(new JSONObject().put("id", id)
                .put("phone", b.getString("phone")).put("name", b.optString("name"))
                .put("order_no", b.opt("order_no") == null ? JSONObject.NULL : b.get("order_no"))
                .put("status_label", b.opt("status_label") == null ? JSONObject.NULL : b.get("status_label")));
        DIRECTORY_VERSION.merge(r.account(), 1L, Long::sum);
        return Reply.ok(new JSONObject().put("id", id));
    }

    /**
     * GET /calls/directory -> {etag, entries: [{key, name, count, order_no, status_label}], can: {customer, order}};
     * one entry per number key (name only when one customer has it); If-None-Match of the current etag -> 304.
     */
    static synchronized Reply callDirectory(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        String etag = "\"d" + DIRECTORY_VERSION.getOrDefault(r.account(), 0L) + "\"";
        if (etag.equals(r.headers.get("if-none-match"))) return new Reply(304, null);
        Map<String, JSONObject> byKey = new LinkedHashMap<>();
        for (JSONObject c : CUSTOMERS.getOrDefault(r.account(), List.of())) {
            String key = phoneKey(c.getString("phone"));
            JSONObject e = byKey.get(key);
            if (e == null) {
                byKey.put(key, new JSONObject().put("key", key).put("name", c.get("name")).put("count", 1)
                        .put("order_no", c.get("order_no")).put("status_label", c.get("status_label")));
            } else {
                e.put("name", JSONObject.NULL).put("count", e.getInt("count") + 1);
                if (!c.isNull("order_no")) e.put("order_no", c.get("order_no")).put("status_label", c.get("status_label"));
            }
        }
        return Reply.ok(new JSONObject().put("etag", etag).put("entries", new org.json.JSONArray(byKey.values()))
                .put("can", rights(r.account())));
    }

    /** The account's rights {customer, order}. */
    static JSONObject rights(String account) throws Exception {
        JSONObject can = RIGHTS.get(account);
        return can != null ? can : new JSONObject().put("customer", true).put("order", true);
    }

    /** PUT /calls/rights {customer?, order?} -> {customer, order}: the office sets the account's rights (a new directory etag). */
    static synchronized Reply setRights(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        JSONObject b = r.body(), can = new JSONObject(rights(r.account()).toString());
        if (b.has("customer")) can.put("customer", b.getBoolean("customer"));
        if (b.has("order")) can.put("order", b.getBoolean("order"));
        RIGHTS.put(r.account(), can);
        DIRECTORY_VERSION.merge(r.account(), 1L, Long::sum);
        return Reply.ok(can);
    }

    /** POST /calls/events {events: [{device_event_id, phone, outcome, occurred_at}]} -> {accepted}; a repeated id replaces. */
    static synchronized Reply callEvents(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        org.json.JSONArray events = r.body().getJSONArray("events");
        Map<String, JSONObject> stored = CALL_EVENTS.computeIfAbsent(r.account(), a -> new LinkedHashMap<>());
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (!List.of("answered", "missed", "rejected").contains(e.optString("outcome"))) return Reply.error(422, "invalid_outcome");
            stored.put(e.getString("device_event_id"), e);
        }
        return Reply.ok(new JSONObject().put("accepted", events.length()));
    }

    /** GET /calls/events -> {events: [{device_event_id, phone, outcome, occurred_at}]}: the account's call events as stored. */
    static synchronized Reply storedCallEvents(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        Map<String, JSONObject> stored = CALL_EVENTS.getOrDefault(r.account(), Map.of());
        return Reply.ok(new JSONObject().put("events", new org.json.JSONArray(stored.values())));
    }

    // ── location (H6) ──
    /** Live sessions by session_id: {session_id, client_session_id, device_id, account, closed, last_seq, samples[], pings[]}. */
    public static final Map<String, JSONObject> LIVE_SESSIONS = new LinkedHashMap<>();
    /** Locations sent without a live session (the server has no live support): {account, location}. */
    public static final List<JSONObject> PLAIN_LOCATIONS = new ArrayList<>();
    /** The company's settings: GET /meta capabilities.live_session, and live tracking switched off (PUT /live/settings). */
    public static volatile boolean liveSession = true;
    public static volatile boolean liveTrackingDisabled;

    /** GET /meta -> {capabilities: {live_session: 1|0}}. */
    static Reply meta(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        return Reply.ok(new JSONObject().put("capabilities", new JSONObject().put("live_session", liveSession ? 1 : 0)));
    }

    /** PUT /live/settings {live_session?: 1|0, tracking_disabled?: bool}: the office changes the company's live settings. */
    static Reply liveSettings(Request r) throws Exception {
        JSONObject b = r.body();
        if (b.has("live_session")) liveSession = b.getInt("live_session") == 1;
        if (b.has("tracking_disabled")) liveTrackingDisabled = b.getBoolean("tracking_disabled");
        return Reply.ok(new JSONObject().put("live_session", liveSession ? 1 : 0).put("tracking_disabled", liveTrackingDisabled));
    }

    /**
     * POST /live/session {device_id, client_session_id} -> {session_id, last_seq}: the same client_session_id
     * gets its session again (with the highest seq received); the device must be the token's registered one.
     */
    static synchronized Reply openLiveSession(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        if (liveTrackingDisabled) return Reply.error(403, "live_tracking_disabled");
        JSONObject b = r.body();
        Long device = DEVICES.get(r.token());
        if (device == null || device != b.optLong("device_id")) return Reply.error(403, "device_revoked");
        String client = b.getString("client_session_id");
        for (JSONObject s : LIVE_SESSIONS.values()) {
            if (client.equals(s.getString("client_session_id"))) {
                if (s.getBoolean("closed")) return Reply.error(409, "session_closed");
                if (!r.account().equals(s.getString("account"))) return Reply.error(409, "client_session_conflict");
                return Reply.ok(new JSONObject().put("session_id", s.getString("session_id")).put("last_seq", s.get("last_seq")));
            }
        }
        String id = "ls-" + IDS.incrementAndGet();
        LIVE_SESSIONS.put(id, new JSONObject().put("session_id", id).put("client_session_id", client).put("device_id", device)
                .put("account", r.account()).put("closed", false).put("last_seq", JSONObject.NULL)
                .put("samples", new org.json.JSONArray()).put("pings", new org.json.JSONArray()));
        return Reply.ok(new JSONObject().put("session_id", id).put("last_seq", JSONObject.NULL));
    }

    /** The live session of a request body, or the refusal (404 session_not_found, 409 session_closed, 403 device_revoked). */
    static Object liveSessionOf(Request r, JSONObject b) throws Exception {
        JSONObject s = LIVE_SESSIONS.get(b.optString("session_id"));
        if (s == null || !s.getString("account").equals(r.account())) return Reply.error(404, "session_not_found");
        if (s.getBoolean("closed")) return Reply.error(409, "session_closed");
        if (r.device() == null || r.device() != s.getLong("device_id")) return Reply.error(403, "device_revoked");
        return s;
    }

    /**
     * POST /live/location: with session_id {lat, lng, accuracy, heading, speed, session_id, sample_id, seq, captured_at}
     * (X-Device-Id) adds a sample (a repeated sample_id is taken once; a seq not above the last one is 409 seq_conflict);
     * without one {lat, lng, ...} is kept as a plain location.
     */
    static synchronized Reply liveLocation(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        JSONObject b = r.body();
        if (!b.has("session_id")) {
            PLAIN_LOCATIONS.add(new JSONObject().put("account", r.account()).put("location", b));
            return Reply.ok(new JSONObject());
        }
        Object found = liveSessionOf(r, b);
        if (found instanceof Reply) return (Reply) found;
        JSONObject s = (JSONObject) found;
        org.json.JSONArray samples = s.getJSONArray("samples");
        for (int i = 0; i < samples.length(); i++) {
            if (b.getString("sample_id").equals(samples.getJSONObject(i).getString("sample_id"))) return Reply.ok(new JSONObject());
        }
        if (!s.isNull("last_seq") && b.getLong("seq") <= s.getLong("last_seq")) return Reply.error(409, "seq_conflict");
        samples.put(b);
        s.put("last_seq", b.getLong("seq"));
        return Reply.ok(new JSONObject());
    }

    /** POST /live/ping {session_id, heartbeat_id, sent_at} (X-Device-Id): the phone is alive without a new fix. */
    static synchronized Reply livePing(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        JSONObject b = r.body();
        Object found = liveSessionOf(r, b);
        if (found instanceof Reply) return (Reply) found;
        ((JSONObject) found).getJSONArray("pings").put(b);
        return Reply.ok(new JSONObject());
    }

    /** DELETE /live/location {session_id}: the phone ends its live session (again: 409 session_closed). */
    static synchronized Reply closeLiveSession(Request r) throws Exception {
        Reply denied = unauthorized(r);
        if (denied != null) return denied;
        JSONObject s = LIVE_SESSIONS.get(r.body().optString("session_id"));
        if (s == null || !s.getString("account").equals(r.account())) return Reply.error(404, "session_not_found");
        if (s.getBoolean("closed")) return Reply.error(409, "session_closed");
        s.put("closed", true);
        return Reply.ok(new JSONObject());
    }

    /** GET /live/sessions -> {sessions: [...], plain: [...]}: what the office sees (every session with its samples and pings). */
    static synchronized Reply liveSessions(Request r) throws Exception {
        return Reply.ok(new JSONObject().put("sessions", new org.json.JSONArray(LIVE_SESSIONS.values()))
                .put("plain", new org.json.JSONArray(PLAIN_LOCATIONS)));
    }

    /** POST /live/sessions/{sessionId}/close: the office ends a live session (the phone's next sample gets session_closed). */
    static synchronized Reply officeCloseLiveSession(Request r) throws Exception {
        JSONObject s = LIVE_SESSIONS.get(r.params.get("sessionId"));
        if (s == null) return Reply.error(404, "session_not_found");
        s.put("closed", true);
        return Reply.ok(new JSONObject());
    }

    // ── server ──


    private static HttpServer server;
    public final String base;

    private Backend(String base) {
        this.base = base;
    }

    /** Starts a fresh server (state cleared) and points the app's base URLs at it. */
    public static synchronized Backend start() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        reset();
        if (ROUTES.isEmpty()) {
            routes();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", Backend::serve);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
        RuntimeEnvironment.getApplication().getSharedPreferences("telvatec_ayarlar", Context.MODE_PRIVATE).edit()
                .putString("api_base", base).putString("live_base", base).putString("update_base", base).commit();
        return new Backend(base);
    }

    /** Calls the server as a client would (for tests and the example); "STATUS body". */
    public String call(String method, String path, String body) throws Exception {
        return call(method, path, body, null);
    }

    /** The same with a bearer token (the web app's own calls, e.g. adding a customer). */
    public String call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return (status + " " + text).trim();
    }

    private static void route(String key, Route route) {
        ROUTES.put(key, route);
    }

    private static void serve(HttpExchange ex) {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/v1".length());
            String body;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                body = buf.toString(StandardCharsets.UTF_8);
            }
            Request r = new Request(ex.getRequestMethod(), path, body);
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    r.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            synchronized (LOG) {
                LOG.add(r.method + " " + path);
            }
            Route route = match(r);
            reply = route == null ? Reply.error(404, "not_found") : route.handle(r);
        } catch (Exception e) {
            reply = new Reply(500, new JSONObject(Map.of("code", "server_error", "message", String.valueOf(e))));
        }
        try {
            byte[] out = reply.body == null ? new byte[0] : reply.body instanceof byte[] ? (byte[]) reply.body
                    : reply.body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (Exception ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    /** "METHOD /a/{x}/b" matches segment-wise; {x} goes into params. */
    private static Route match(Request r) {
        String[] parts = r.path.split("/");
        for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            if (!key[0].equals(r.method)) {
                continue;
            }
            String[] pattern = key[1].split("/");
            if (pattern.length != parts.length) {
                continue;
            }
            Map<String, String> found = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < pattern.length && ok; i++) {
                if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    found.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
                } else {
                    ok = pattern[i].equals(parts[i]);
                }
            }
            if (ok) {
                r.params.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }
}
