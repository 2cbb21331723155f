/*
 * Runnable that dispatches on kind. Kind 10 runs prepareUpdate with first as the status callback,
 * second as the Context and third as the Activity. prepareUpdate gets the release through
 * release(), checks the install permission, downloads the APK into update.apk through
 * ApkVerifier.copyVerified, and calls ApkInstaller.installApk. Every progress or error text goes
 * to report.h, and the outer finally resets ApkInstaller.installing on every path.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.ValueCallbacks;

import handlers.TaskRunnable;

/**
 * Runnables told apart by kind. 10: prepares the update the prompt asked for: refreshes the
 * release, asks for the install permission when it is off, downloads and verifies the APK and
 * hands it to the package installer. Always clears ApkInstaller.installing.
 */
public final class PrepareUpdateTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public PrepareUpdateTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                // Blocks on network I/O, so it belongs on a background thread; UI work is posted
                // through runOnUiThread.
                prepareUpdate((ValueCallbacks) first, (Context) second, (Activity) third);
                return;
            default:
                throw new IllegalStateException("PrepareUpdateTask kind " + kind);
        }
    }

    /** Ready(release) when the release names an APK and its hash, Refused(message) otherwise. */
    static Object release(Context context) {
        // checkForUpdate runs before the cache is read. A null cache afterwards is reported as a
        // refusal, not thrown.
        UpdateChecker.checkForUpdate(context, true);
        AppRelease release = UpdateChecker.fetchCachedRelease(context);
        if (release == null) {
            return new Refused("Güncelleme bilgisi alınamadı");
        }
        // Both the URL and the hash are required, because the download is checked against sha256.
        if (release.apkUrl == null || release.sha256 == null) {
            return new Refused("Güncelleme dosyası bilgisi eksik");
        }
        return new Ready(release);
    }

    static void prepareUpdate(ValueCallbacks report, Context context, Activity activity) {
        // The name is fixed, and FileOutputStream truncates, so each run overwrites any earlier
        // download.
        File file = new File(context.getFilesDir(), "update.apk");
        try {
            Object state = release(context);
            if (state instanceof Refused) {
                report.h(((Refused) state).message);
                return;
            }
            AppRelease release = ((Ready) state).release;
            // From API 26 an install also needs the per-app unknown-sources permission. When it is
            // off, TaskRunnable kind 24 is posted to the UI thread with the activity and callback,
            // and the run ends without downloading.
            if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
                activity.runOnUiThread(new TaskRunnable(24, activity, report));
                return;
            }
            report.h("Güncelleme indiriliyor…");
            HttpURLConnection connection = (HttpURLConnection) new URL(release.apkUrl).openConnection();
            try {
                // 10 s to connect and 60 s between reads. A timeout surfaces as an exception whose
                // message is reported.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(60000);
                // Any status other than 200 aborts before the output file is opened.
                if (connection.getResponseCode() != 200) {
                    throw new IllegalStateException("Güncelleme dosyası indirilemedi");
                }
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(file)) {
                    // Both streams are closed before the installer step, so the file is complete
                    // on disk when it is handed over.
                    ApkVerifier.copyVerified(input, output, release.sha256);
                }
            } catch (Exception e) {
                // A partial or unverified download is never kept.
                file.delete();
                // Rethrown so the outer catch reports the message; disconnect still runs in
                // finally.
                throw e;
            } finally {
                connection.disconnect();
            }
            report.h("Kurulum başlatılıyor…");
            // Reached only when copyVerified returned normally.
            ApkInstaller.installApk(context, file);
        } catch (Exception e) {
            // An exception's own message, including the ones thrown above, is shown as it is. An
            // exception without a message gets the generic text.
            String message = e.getMessage();
            report.h(message != null ? message : "Güncelleme hazırlanamadı");
        } finally {
            // Runs on every exit, including the refusal and permission returns, so the flag never
            // stays set after this method ends.
            ApkInstaller.installing.set(false);
        }
    }
}
