/*
 * Runs one crash-report send per start. It lifts StrictMode thread checks and loads the stored
 * server name through starter. Only when that name is non-empty does it make sure the ADoK folders
 * exist, rewrite starter's shared folder path fields to match, and hand the name to a new
 * SendCrashReport task. The service then stops itself at once without waiting for that task, and
 * it cannot be bound.
 */
package arp.com.adok;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;

public class CrashReport  extends Service {


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // StrictMode exists from API 9, just above FROYO; permitAll lets this main-thread code
            // touch disk without thread-policy penalties.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // A fresh process has no paths or server name yet: build the paths and read the stored name.
            starter.CreateFolders(getApplicationContext());
            starter.ServerName = starter.readFile(starter.FolderPathDt, DataNames.Names.lstserv);
            // An empty name means no server is known, so nothing is created or sent and the
            // service simply stops.
            if (starter.ServerName.compareTo("") != 0) {
                File dirP = new File(starter.FolderPath);
                if (!dirP.exists()) {
                    dirP.mkdirs();
                }
                String FileDir = null;
                // The storage root is the external storage directory when the permission check
                // passes, else the app's private files directory; every path below is built on it,
                // e.g. <root>/ADoK/ch.
                if (starter.CheckFileAccessPermission(getApplicationContext())) {
                    FileDir = Environment.getExternalStorageDirectory().getPath();
                } else {
                    FileDir = getApplicationContext().getFilesDir().getPath();
                }
                starter.FolderPathCh = FileDir + File.separator + "ADoK" + File.separator + "ch";
                dirP = new File(starter.FolderPathCh);
                if (!dirP.exists()) {
                    dirP.mkdirs();
                }
                starter.FolderPathDt = FileDir + File.separator + "ADoK" + File.separator + "dt";
                dirP = new File(starter.FolderPathDt);
                if (!dirP.exists()) {
                    dirP.mkdirs();
                }
                // Per-package folders under dt and log keep each host app's files apart, e.g.
                // <root>/ADoK/dt/<package>.
                starter.FolderPathMe = FileDir + File.separator + "ADoK" + File.separator + "dt" + File.separator + getApplicationContext().getPackageName();
                dirP = new File(starter.FolderPathMe);
                if (!dirP.exists()) {
                    dirP.mkdirs();
                }
                starter.FolderPathLog = FileDir + File.separator + "ADoK" + File.separator + "log" + File.separator + getApplicationContext().getPackageName();
                dirP = new File(starter.FolderPathLog);
                if (!dirP.exists()) {
                    dirP.mkdirs();
                }
                new SendCrashReport(starter.ServerName,getApplicationContext()).execute();
            }
        }
        catch (Exception ex){
            if (starter.IsDebug) {
                Log.i("adokPlugLog", "CrashReport Service Exception: " + ex.getMessage());
            }
        }
        stopSelf();
        // START_NOT_STICKY means a killed process does not get this service recreated, since each
        // start is a single pass.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
