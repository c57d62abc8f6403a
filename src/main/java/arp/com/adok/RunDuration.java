/*
 * Measures how long the app is in use per run. On each start it takes the seconds counted in the
 * previous run, stored in lsrop15.arp, and writes them into that run's row in tmn15.arp. It then
 * begins a new run with a new id, start date and time, and a counter reset to zero. A 3-second
 * timer adds to the counter and saves it whenever the app's process is found with an importance
 * other than service.
 */
package arp.com.adok;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunDuration extends Service {
    int SpentTime=0;
    Timer timer;
    String FolderPathDt="";
    String SecretKey="YOUR_SECRET_KEY";

    public int onStartCommand(Intent intent, int flags, int startId) {
        starter.CreateFolders(getApplicationContext());
        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dt=mdformat.format(cal.getTime());
        final SimpleDateFormat mdformat2 = new SimpleDateFormat("HHmm", Locale.US);
        String tm=mdformat2.format(cal.getTime());

        // An empty saved start date or time, as on a first run, falls back to now. An empty
        // counter file counts as 0 seconds.
        String ldtrop=starter.readFile(starter.FolderPathMe,"ldtrop15.arp");
        if(ldtrop.compareTo("")==0)
            ldtrop=dt;
        String ltmrop=starter.readFile(starter.FolderPathMe,"ltmrop15.arp");
        if(ltmrop.compareTo("")==0)
            ltmrop=tm;

        String dvV=Build.VERSION.RELEASE;
        String appVersion="0";
        int appVersionCode=0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String lsrop=starter.readFile(starter.FolderPathMe,"lsrop15.arp");
        int lastSpentTime=0;
        if(lsrop.compareTo("")!=0)
            lastSpentTime=Integer.parseInt(lsrop);
        String rnid=starter.readFile(starter.FolderPathMe,"rnid15.arp");

        try
        {
            JSONArray runTimes=starter.readJson(starter.FolderPathMe,"tmn15.arp");
            boolean addRow=true;
            // Rows are matched on field 6, the run id. A matching row has only its seconds in
            // field 0 replaced, so its start date and versions stay as first written.
            if (runTimes.length() > 0)
            {
                for (int i = 0; i < runTimes.length(); i++)
                {
                    JSONObject obj = runTimes.getJSONObject(i);
                    String rowRunId=obj.get("6").toString().trim();
                    if(rowRunId.compareTo(rnid)==0)
                    {
                        Integer.parseInt(obj.get("0").toString().trim());
                        obj.put("0",String.valueOf(lastSpentTime));
                        addRow=false;
                    }
                    runTimes.put(i, obj);
                }
            }
            // Without a match, a full row is appended: seconds, start date, start time, adok
            // version, app version name and code, and run id. The file is rewritten in both
            // branches.
            if(addRow)
            {
                JSONObject obj = new JSONObject();
                obj.put("0",String.valueOf(lastSpentTime));
                obj.put("1", ldtrop);
                obj.put("2", ltmrop);
                obj.put("3", starter.adokVersion);
                obj.put("4", appVersion);
                obj.put("5", String.valueOf(appVersionCode));
                obj.put("6", rnid);
                runTimes.put(obj);
                starter.writeJson(starter.FolderPathMe, "tmn15.arp",runTimes);
            }
            else
            {
                starter.writeJson(starter.FolderPathMe, "tmn15.arp",runTimes);
            }
        }
        catch(JSONException je)
        {
            je.printStackTrace();
        }

        // These writes must come after the merge above, because they overwrite the previous run's
        // id, start time and seconds that the merge read.
        starter.runId=starter.PID;
        starter.writeFile(starter.FolderPathMe,"rnid15.arp",String.valueOf(starter.runId));
        starter.writeFile(starter.FolderPathMe,"ldtrop15.arp",dt);
        starter.writeFile(starter.FolderPathMe,"ltmrop15.arp",tm);
        SpentTime=0;
        starter.writeFile(starter.FolderPathMe,"lsrop15.arp",String.valueOf(SpentTime));

        // Every 3 seconds, add to the spent time while the app is running (one counter: a new start replaces the last)
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                int importance=starter.isAppRunning(getApplicationContext(),getApplicationContext().getPackageName());
                // A non-positive result is skipped, and so is service importance. For example, 20
                // counted ticks add 60 seconds to lsrop15.arp.
                if(importance>0)
                {
                    if(importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
                    {
                        SpentTime+=3;
                        starter.writeFile(starter.FolderPathMe,"lsrop15.arp",String.valueOf(SpentTime));
                    }
                }
            }
        }, 0, 3000);
        // START_NOT_STICKY means a killed service is not recreated, so counting resumes only on
        // the next explicit start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
