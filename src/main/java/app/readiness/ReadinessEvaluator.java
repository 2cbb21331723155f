/*
 * Turns a ReadinessSnapshot into a status for every check and a verdict for every scope.
 * buildReadiness first maps each ReadinessCheck through status, then walks scopeChecks in
 * insertion order. A missing required check blocks a scope, otherwise any missing check in its
 * list limits it, and NOT_APPLICABLE never counts against it. The scope tables and permissionKeys
 * are built once when the class loads.
 */
package app.readiness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.hatip.core.PermissionChecks;

/** Ham durumdan denetim sonuçlarını ve alan kararlarını üretir. */
public final class ReadinessEvaluator {

    /** Her alanın ilgili denetimleri (JS'e roleChecks olarak gider). */
    public static final Map<ReportScope, List<ReadinessCheck>> scopeChecks;
    /** Eksikse alanı engelleyen denetimler; diğerlerinin eksikliği alanı kısıtlı yapar. */
    public static final Map<ReportScope, List<ReadinessCheck>> requiredChecks;
    /** PermissionChecks'ten okunan denetim anahtarları. */
    public static final List<String> permissionKeys;

    static {
        // LinkedHashMap keeps the order CALLS, LOCATION, SMS, which is the order buildReadiness
        // evaluates the scopes and readers of scopeChecks iterate them.
        Map<ReportScope, List<ReadinessCheck>> scopes = new LinkedHashMap<>();
        scopes.put(ReportScope.CALLS, Arrays.asList(ReadinessCheck.PHONE, ReadinessCheck.CALL_LOG,
                ReadinessCheck.CONTACTS, ReadinessCheck.OVERLAY, ReadinessCheck.CALLER_ID,
                ReadinessCheck.NOTIFICATIONS, ReadinessCheck.BATTERY, ReadinessCheck.VENDOR));
        scopes.put(ReportScope.LOCATION, Arrays.asList(ReadinessCheck.LOCATION, ReadinessCheck.LOCATION_ON,
                ReadinessCheck.NOTIFICATIONS, ReadinessCheck.BATTERY, ReadinessCheck.UNUSED,
                ReadinessCheck.DATA_SAVER, ReadinessCheck.VENDOR));
        scopes.put(ReportScope.SMS, Arrays.asList(ReadinessCheck.SMS, ReadinessCheck.PHONE,
                ReadinessCheck.NOTIFICATIONS, ReadinessCheck.BATTERY, ReadinessCheck.UNUSED,
                ReadinessCheck.DATA_SAVER, ReadinessCheck.VENDOR));
        scopeChecks = Collections.unmodifiableMap(scopes);

        // Every scope in scopes needs an entry here, since buildReadiness iterates the required
        // list without a null check; each required check also appears in that scope's full list.
        Map<ReportScope, List<ReadinessCheck>> required = new EnumMap<>(ReportScope.class);
        required.put(ReportScope.CALLS, Arrays.asList(ReadinessCheck.PHONE, ReadinessCheck.CALL_LOG));
        required.put(ReportScope.LOCATION, Arrays.asList(ReadinessCheck.LOCATION, ReadinessCheck.LOCATION_ON));
        required.put(ReportScope.SMS, Arrays.asList(ReadinessCheck.SMS, ReadinessCheck.PHONE));
        requiredChecks = Collections.unmodifiableMap(required);

        // Filters the constants by whether PermissionChecks tracks their key, keeping enum
        // declaration order.
        List<String> keys = new ArrayList<>();
        for (ReadinessCheck check : ReadinessCheck.values()) {
            if (PermissionChecks.PERMISSION_KEYS.contains(check.key)) keys.add(check.key);
        }
        permissionKeys = Collections.unmodifiableList(keys);
    }

    private ReadinessEvaluator() {
    }

    /**
     * Every check gets a status, so checks always holds all fourteen constants. Example: SMS and
     * PHONE granted, notifications denied and the rest OK or not applicable gives SMS LIMITED with
     * smsReason "notifications"; with PHONE denied instead it is BLOCKED with reason "phone".
     */
    public static ReadinessResult buildReadiness(ReadinessSnapshot input) {
        Map<ReadinessCheck, CheckStatus> checks = new EnumMap<>(ReadinessCheck.class);
        for (ReadinessCheck check : ReadinessCheck.values()) {
            checks.put(check, status(check, input));
        }
        Map<ReportScope, ReadinessLevel> verdicts = new EnumMap<>(ReportScope.class);
        String smsReason = null;
        for (Map.Entry<ReportScope, List<ReadinessCheck>> scope : scopeChecks.entrySet()) {
            List<ReadinessCheck> required = requiredChecks.get(scope.getKey());
            ReadinessCheck firstMissing = null;
            ReadinessLevel level = ReadinessLevel.READY;
            // The required list's order decides which missing check is named; for SMS a missing
            // SMS permission wins over a missing PHONE.
            for (ReadinessCheck check : required) {
                if (checks.get(check) == CheckStatus.MISSING) {
                    level = ReadinessLevel.BLOCKED;
                    firstMissing = check;
                    break;
                }
            }
            // Reached only when every required check is present, so firstMissing here is always an
            // optional check, the first missing one in scope-list order.
            if (level == ReadinessLevel.READY) {
                for (ReadinessCheck check : scope.getValue()) {
                    if (checks.get(check) == CheckStatus.MISSING) {
                        level = ReadinessLevel.LIMITED;
                        firstMissing = check;
                        break;
                    }
                }
            }
            verdicts.put(scope.getKey(), level);
            // Only the SMS scope records a reason, and it stays null when SMS is READY.
            if (scope.getKey() == ReportScope.SMS && firstMissing != null) smsReason = firstMissing.key;
        }
        return new ReadinessResult(checks, verdicts, smsReason);
    }

    /**
     * LOCATION_ON, UNUSED, DATA_SAVER and VENDOR read dedicated snapshot fields; every other check
     * is looked up by key in the permissions map, which must not be null.
     */
    private static CheckStatus status(ReadinessCheck check, ReadinessSnapshot input) {
        switch (check) {
            case LOCATION_ON:
                return input.locationOn ? CheckStatus.OK : CheckStatus.MISSING;
            case UNUSED:
                return restriction(input.unusedRestricted);
            case DATA_SAVER:
                return restriction(input.dataRestricted);
            case VENDOR:
                // With no recognized vendor the check does not apply, whatever vendorChecked says.
                if (input.vendor == null) return CheckStatus.NOT_APPLICABLE;
                return input.vendorChecked ? CheckStatus.OK : CheckStatus.MISSING;
            default:
                Boolean granted = input.permissions.get(check.key);
                // Map.get gives null for an absent key and for a stored null alike, so both count
                // as not applicable rather than missing, and the test avoids unboxing a null.
                if (granted == null) return CheckStatus.NOT_APPLICABLE;
                return granted ? CheckStatus.OK : CheckStatus.MISSING;
        }
    }

    /**
     * The flag is inverted: true means the restriction is active, so the check is MISSING; false
     * is OK and null is NOT_APPLICABLE.
     */
    private static CheckStatus restriction(Boolean restricted) {
        if (restricted == null) return CheckStatus.NOT_APPLICABLE;
        return restricted ? CheckStatus.MISSING : CheckStatus.OK;
    }

    /** Cihaz adı gibi serbest metni rapora uygun kılar: kontrol karakterleri atılır, en çok 64 karakter; boşsa null. */
    public static String sanitizeLabel(String raw) {
        if (raw == null) return null;
        StringBuilder out = new StringBuilder();
        // The 64 limit counts kept characters and applies before trimming, so leading spaces use
        // up room: 10 spaces then 70 letters keep 10 spaces and 54 letters, and trimming leaves
        // 54.
        for (int i = 0; i < raw.length() && out.length() < 64; i++) {
            char c = raw.charAt(i);
            if (!Character.isISOControl(c)) out.append(c);
        }
        String label = out.toString().trim();
        return label.isEmpty() ? null : label;
    }
}
