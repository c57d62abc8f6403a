/*
 * On API 24 and below, starts CrashReport only when over 60 seconds have passed since the last
 * start, whose time is kept in milliseconds in the crbr file.
 */
package arp.com.adok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CrashReportRec extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            starter.CreateFolders(context);
            long lastStart = 0;
            String lastStartText = starter.readFile(starter.FolderPathMe, DataNames.Names.crbr);
            // An empty file leaves lastStart at 0, so the first broadcast always starts the service.
            if (lastStartText.compareTo("") != 0) {
                lastStart = Long.parseLong(lastStartText);
            }
            long now = System.currentTimeMillis();
            // Integer seconds: 60,999 ms gives 60, which is not enough; at least 61,000 ms is
            // needed. The new time is saved before the service starts.
            if (((now - lastStart) / 1000) > 60) {

                starter.writeFile(starter.FolderPathMe, DataNames.Names.crbr, String.valueOf(now));
                context.startService(new Intent(context, CrashReport.class));
            }
        }
    }
}
