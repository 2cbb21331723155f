/*
 * Writes a downloaded APK into a PackageInstaller session for this app's own package, then commits
 * it so the install outcome is sent to InstallStatusReceiver. A failure after the session is
 * created abandons the session and rethrows. The two shared statics are used by
 * UpdatePrompt.checkForUpdates, which claims the flag before it queues preparation work on the
 * single worker thread.
 */
package app.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.telvatec.app.update.InstallStatusReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ApkInstaller {
    /**
     * checkForUpdates sets this from false to true; while it is true, further requests are turned
     * away and no work is queued.
     */
    public static final AtomicBoolean installing = new AtomicBoolean(false);
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void installApk(Context context, File file) throws IOException {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        params.setSize(file.length());
        int sdk = Build.VERSION.SDK_INT;
        // On API 31 and later, the session asks to skip the user confirmation step.
        if (sdk >= 31) {
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
        }
        // The session is created before the try, so the catch can still abandon it if opening,
        // writing or committing throws.
        int createSession = packageInstaller.createSession(params);
        try (PackageInstaller.Session session = packageInstaller.openSession(createSession)) {
            try (OutputStream output = session.openWrite("Lumo.apk", 0L, file.length())) {
                try (FileInputStream input = new FileInputStream(file)) {
                    kotlin.io.ByteStreamsKt.copyTo(input, output, kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE);
                }
                session.fsync(output);
            }
            // API 31 requires an explicit mutability flag, and a mutable intent lets the installer
            // add its status extras. Using the session id as the request code keeps one
            // PendingIntent per session.
            int flags = (sdk >= 31 ? PendingIntent.FLAG_MUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT;
            session.commit(PendingIntent.getBroadcast(context, createSession,
                    new Intent(context, InstallStatusReceiver.class), flags).getIntentSender());
        } catch (Exception e) {
            // Drop the unfinished session (ignoring any failure doing so), then rethrow
            try {
                packageInstaller.abandonSession(createSession);
            } catch (Throwable ignored) {
            }
            throw e;
        }
    }
}
