/*
 * Filled by ReadinessManager.collectSnapshot and read by ReadinessEvaluator.status. The boxed
 * Booleans are three-valued and null maps to NOT_APPLICABLE, so an unknown reading never blocks or
 * limits a scope. permissions must not be null, since status looks up every permission check in it
 * by key.
 */
package app.readiness;

import java.util.Map;

/** Cihazdan okunan ham durum; ReadinessEvaluator bundan karar üretir. */
public final class ReadinessSnapshot {
    /** PermissionChecks sonucu her izin anahtarı için (null: bu cihazda yok). */
    public final Map<String, Boolean> permissions;
    /** Konum hizmetleri açık mı. */
    public final boolean locationOn;
    /** Kullanılmayan uygulama kısıtlaması uygulamaya açık mı (null: bilinmiyor / yok). */
    public final Boolean unusedRestricted;
    /** Veri tasarrufu arka plan verisini kısıtlıyor mu (null: bilinmiyor). */
    public final Boolean dataRestricted;
    /** Tanınan üretici ailesi (ManufacturerDetector), yoksa null. */
    public final String vendor;
    /** Kullanıcı üretici ayarlarını denetledi olarak işaretledi mi. */
    public final boolean vendorChecked;

    public ReadinessSnapshot(Map<String, Boolean> permissions, boolean locationOn, Boolean unusedRestricted,
                             Boolean dataRestricted, String vendor, boolean vendorChecked) {
        this.permissions = permissions;
        this.locationOn = locationOn;
        this.unusedRestricted = unusedRestricted;
        this.dataRestricted = dataRestricted;
        this.vendor = vendor;
        this.vendorChecked = vendorChecked;
    }
}
