package app.telvatec.notify;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/** Sunucuda bekleyen bir SMS görevi. */
public final class SmsJob {
    public final long id;
    public final String leaseId;
    public final String phone;
    public final String body;

    public SmsJob(long id, String leaseId, String phone, String body) {
        this.id = id;
        this.leaseId = leaseId;
        this.phone = phone;
        this.body = body;
    }

    /**
     * Equality requires id, leaseId, phone and body to all match. Null strings match only each
     * other.
     */
    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SmsJob)) return false;
        SmsJob other = (SmsJob) obj;
        if (id != other.id) return false;
        if (!Intrinsics.areEqual(leaseId, other.leaseId)) return false;
        if (!Intrinsics.areEqual(phone, other.phone)) return false;
        if (!Intrinsics.areEqual(body, other.body)) return false;
        return true;
    }

    /**
     * Folds id, leaseId and phone (null as 0), then the body hash is added. A null body throws
     * here, although equals tolerates it.
     */
    @Override public int hashCode() {
        int partial = ((Long.hashCode(id) * 31 + Objects.hashCode(leaseId)) * 31 + Objects.hashCode(phone)) * 31;
        return body.hashCode() + partial;
    }

    @Override public String toString() { return "Job(id=" + id + ", leaseId=" + leaseId + ", phone=" + phone + ", body=" + body + ")"; }
}
