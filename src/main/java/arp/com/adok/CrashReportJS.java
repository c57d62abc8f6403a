/*
 * Does, as a JobService, the same steps the CrashReport service does, all inside onStartJob. It
 * lifts StrictMode checks and loads the stored server name. Only when that name is non-empty does
 * it create the ADoK folders, update starter's path fields and start a SendCrashReport task. Any
 * exception in those steps is dropped without logging, and the job is then marked finished with no
 * reschedule.
 */
package arp.com.adok;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;

public class CrashReportJS extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // A fresh process has no paths or server name yet: build the paths and read the stored name.
            starter.CreateFolders(getApplicationContext());
            starter.ServerName = starter.readFile(starter.FolderPathDt, DataNames.Names.lstserv);
            // Skipping this block ends the job right away with nothing sent.
            if (starter.ServerName.compareTo("") != 0) {
                File dirP = new File(starter.FolderPath);
                if (!dirP.exists()) {
                    dirP.mkdirs();
                }
                String FileDir = null;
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
                // FolderPathDt was already used for the read above and is reassigned only
                // afterwards, so that read used the path as it stood after CreateFolders.
                starter.FolderPathDt = FileDir + File.separator + "ADoK" + File.separator + "dt";
                dirP = new File(starter.FolderPathDt);
                if (!dirP.exists()) {
                    dirP.mkdirs();
                }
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

        }
        // needsReschedule false means a failed run is not retried by the scheduler; returning
        // false says no work is still running for this job.
        jobFinished(params, false);
        return false;
    }

    /**
     * Returning false asks the scheduler not to retry the job if it is stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
