/*
 * Immutable value for one call-log row: id, raw number, type code and date. equals and hashCode
 * use all four fields and accept a null number on either side, and toString prints them in
 * declaration order.
 */
package app.calls;

import jvmsupport.Intrinsics;

public final class CallLogRow {
    public final long id;
    public final String number;
    public final int type;
    public final long date;

    public CallLogRow(long id, String number, int type, long date) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.date = date;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallLogRow)) {
            return false;
        }
        CallLogRow other = (CallLogRow) o;
        if (id != other.id) {
            return false;
        }
        if (!Intrinsics.areEqual(number, other.number)) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        return date == other.date;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold over id, number, type and date, with a null number counted
        // as 0.
        int hash = Long.hashCode(id) * 31;
        String number = this.number;
        int withNumber = (hash + (number == null ? 0 : number.hashCode())) * 31;
        int withType = (withNumber + Integer.hashCode(this.type)) * 31;
        return Long.hashCode(date) + withType;
    }

    @Override
    public final String toString() {
        return "LogRow(id=" + id + ", number=" + number + ", type=" + type + ", date=" + date + ")";
    }
}
