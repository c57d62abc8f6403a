/*
 * On each broadcast it keeps the context in the static ctx and arranges periodic background work.
 * On Android 6.0 (API 23) and later this goes through JobScheduler; on older versions it starts
 * the NotiTimer service.
 */
package arp.com.adok;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class notificationReciever extends BroadcastReceiver {
    static Context ctx;
    @Override
    public void onReceive(Context context, Intent intent) {
        ctx=context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName componentName = new ComponentName(context, NotiTimerJS.class);
            // Job id 0 is fixed, so each broadcast reschedules the same job instead of adding
            // another one.
            JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
            // A persisted job is kept across device reboots.
            builder.setPersisted(true);
            // 15 * 60 * 1000 = 900,000 ms, a 15-minute period.
            builder.setPeriodic(15 * 60 * 1000);

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } else {
            context.startService(new Intent(context, NotiTimer.class));
        }

    }
}
