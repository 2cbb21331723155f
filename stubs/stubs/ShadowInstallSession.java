/*
 * Commit only records the session's status receiver under its id, and no status intent is sent
 * from here.
 */
package stubs;

import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the package installer's handling of a committed session (installed in
 * src/test/resources/robolectric.properties). Robolectric reports each commit at once, without a
 * status; Android keeps the session, asks the user to confirm and then reports success or failure
 * to the commit's status receiver. COMMITTED holds each committed session's status receiver until
 * that answer (Web.host() and Web.install()).
 */
@Implements(PackageInstaller.Session.class)
public class ShadowInstallSession extends ShadowPackageInstaller.ShadowSession {
    public static final Map<Integer, IntentSender> COMMITTED = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        COMMITTED.put(ReflectionHelpers.<Integer>getField(this, "sessionId"), statusReceiver);
    }
}
