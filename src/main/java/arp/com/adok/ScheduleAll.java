/*
 * Short-lived service that creates the folders, has starter.CreateSchedules set up this app's
 * schedules, then stops itself and is not recreated.
 */
package arp.com.adok;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScheduleAll extends Service {

    public int onStartCommand(Intent intent, int flags, int startId) {
        starter.CreateFolders(getApplicationContext());
        starter.CreateSchedules(getApplicationContext());
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
