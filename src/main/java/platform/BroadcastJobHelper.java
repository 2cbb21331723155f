package platform;

import android.app.BroadcastOptions;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BroadcastJobHelper {

    public static BroadcastOptions enableShareIdentity(BroadcastOptions options) {
        return options.setShareIdentityEnabled(true);
    }

    public static JobScheduler forWorkNamespace(JobScheduler js) {
        // Namespace used by androidx WorkManager's system job scheduler; the returned scheduler
        // sees only that namespace's jobs.
        return js.forNamespace("androidx.work.systemjobscheduler");
    }

    public static void sendBroadcastWithOptions(Context ctx, Intent intent, Bundle options) {
        // Null permission, so any matching receiver may get the broadcast.
        ctx.sendBroadcast(intent, null, options);
    }
}
