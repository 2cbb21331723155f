package androidx.activity;

import android.app.role.RoleManager;
import android.content.Intent;

/** RoleManager çağrısının dışa alınmış hali (API 29+). */
public final class z_2 {
    private z_2() {
    }

    /** Arama tarama rolü için sistem rol seçicisinin intent'i. */
    public static Intent d(RoleManager roleManager) {
        return roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
    }
}
