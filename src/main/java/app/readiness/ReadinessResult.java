/*
 * Keeps the map references it is given without copying; built by ReadinessEvaluator.buildReadiness
 * and turned into the report body by ReadinessManager.reportBody.
 */
package app.readiness;

import java.util.Map;

/** Denetim sonuçları, alan kararları ve SMS alanı hazır değilse nedeni. */
public final class ReadinessResult {
    public final Map<ReadinessCheck, CheckStatus> checks;
    public final Map<ReportScope, ReadinessLevel> verdicts;
    public final String smsReason;

    public ReadinessResult(Map<ReadinessCheck, CheckStatus> checks, Map<ReportScope, ReadinessLevel> verdicts,
                           String smsReason) {
        this.checks = checks;
        this.verdicts = verdicts;
        this.smsReason = smsReason;
    }
}
