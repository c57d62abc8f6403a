/*
 * Opens a connection to the notification server in the background and turns each received message
 * into queued notification data. doInBackground reads the player and server settings, arms a Timer
 * that after about 17 minutes calls starter.CreateSchedulesNoStart, and, when a server address is
 * stored, stops the earlier static tcpClient and starts ConnectTask. ConnectTask builds a
 * TcpClient whose callback passes each message to setNotif. setNotif records liveness, skips ids
 * already listed in nsc15.arp, appends new messages to the n<package>.arp queue that NotiTimerJS
 * drains, opens an activity in the target package, and logs the delivery.
 */
package arp.com.adok;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class NotificationAsync extends AsyncTask<String, Void, String> {
    Context AppContext;
    String Identifier = "";

    /**
     * Static so a later NotificationAsync can stop the client an earlier one started; ConnectTask
     * assigns it.
     */
    public static  TcpClient tcpClient ;
    String androidPkgName = "";
    String playerId = "";
    String playerPhoneNo = "";
    /**
     * Loaded from nsc15.arp and extended by setNotif, which writes it back after each new id.
     */
    String ValNsc ="";

    public NotificationAsync (Context context){
        AppContext = context;
    }

    @Override
    protected String doInBackground (String... params) {
        try {

            // final so the TimerTask can read it.
            final long startMillis = System.currentTimeMillis();
            starter.CreateFolders(AppContext);


            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Armed whatever happens below; it ticks every 60 s and counts whole minutes, so the
            // first tick past 16 comes at about 17 minutes (1020 s gives 17), which calls
            // CreateSchedulesNoStart once and cancels the timer.
            final Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    long diffTime = (currentTime - startMillis)/1000;
                    diffTime = diffTime/60;

                    if(diffTime > 16) {
                        starter.CreateSchedulesNoStart(AppContext);
                        timer.cancel();
                    }
                }
            }, 0, 60000);

            Identifier = AppContext.getPackageName();
            androidPkgName = Identifier;
            playerId = starter.readFile(starter.FolderPathDt,"pid15.arp");
            playerPhoneNo = starter.readFile(starter.FolderPathDt,"ph15.arp");

            starter.ServerIP = starter.readFile(starter.FolderPathDt,"sip15.arp");
            ValNsc = starter.readFile(starter.FolderPathDt  , "nsc15.arp");

            if (starter.ServerIP.compareTo("") != 0){

                if (tcpClient != null) tcpClient.stopClient();   // the new connection replaces the last one
                ConnectTask connect = new ConnectTask(AppContext);
                // The thread pool executor keeps the connection from waiting behind other tasks on
                // AsyncTask's default serial executor.
                connect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

              // 1 means a connection was started; -1 means no server address or an exception.
              return "1";

            }
        } catch (Exception e) {
            return "-1";
        }
        return "-1";
    }

    public class ConnectTask extends AsyncTask<String, String, TcpClient> {

        /**
         * Sets the outer task's AppContext, which setNotif and the TcpClient both use.
         */
        public ConnectTask(Context context) {
            AppContext = context;
        }

        @Override
        protected TcpClient doInBackground(String... message) {

            //we create a TCPClient object
            tcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {

                    setNotif(message);
                }

            }, AppContext);
            // Whatever run does, null is returned, so no TcpClient reaches onPostExecute.
            tcpClient.run();

            return null;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * True only when fileName resolves to a file directly in folder after canonicalisation; e.g.
     * folder /d and name n../x.arp gives /d/n../x.arp, whose parent isn't /d, so it is rejected.
     * An IOException also gives false.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    public void setNotif(String message) {
        try {
            JSONObject _ContentJs = new JSONObject( message);

            // Alive messages only refresh lsttm15.arp; every other kind refreshes it too before
            // the notification is handled.
            String _Meskind = _ContentJs.getString("Meskind");
            if (_Meskind.compareTo("Alive") == 0){

                String timeLoc = String.valueOf(System.currentTimeMillis());

                starter.writeFile(starter.FolderPathDt  , "lsttm15.arp", timeLoc);
            }
           else
            {

                String timeLoc = String.valueOf(System.currentTimeMillis());

                starter.writeFile(starter.FolderPathDt  , "lsttm15.arp", timeLoc);

                final String notiId = _ContentJs.getString("id");
                String pkgNameAndroid = _ContentJs.getString("pkgNameAndroid");
                _ContentJs.getString("devEnvId");
                boolean Check =false;
                // Ids are wrapped in colons so 5 doesn't match inside :15:; e.g. ValNsc :12::15:
                // plus id 5 becomes :12::15::5:.
                String subStr = notiId;
                subStr= ":" + subStr + ":";
                if(notiId.compareTo("")!=0) {
                    if (!ValNsc.contains(subStr)) {
                        ValNsc = ValNsc + subStr ;
                        Check = true;
                        starter.writeFile(starter.FolderPathDt, "nsc15.arp", ValNsc);

                    }
                }

                Calendar calendar = Calendar.getInstance();

                final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
                final String time = new SimpleDateFormat("HHmm", Locale.US).format(calendar.getTime());

                // Only a first-seen id whose queue file stays inside the dt folder is queued.
                if (Check && isInsideFolder(starter.FolderPathDt, "n" + pkgNameAndroid + ".arp")) {

                        String queue = starter.readFile(starter.FolderPathDt  , "n"+pkgNameAndroid+".arp");

                    // The exact message text is appended once, followed by the _htg_ separator
                    // that NotiTimerJS splits on.
                    if (queue.contains(message) == false) {

                        queue = queue + message + "_htg_";

                        starter.writeFile(starter.FolderPathDt  , "n"+pkgNameAndroid+".arp", queue);

                        // Opens the adokshownotification activity in the target package;
                        // FLAG_ACTIVITY_NEW_TASK is needed when starting from a context that isn't
                        // an activity.
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(pkgNameAndroid, "arp.com.adok.adokshownotification"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        AppContext.startActivity(intent);

                        try {
                            // Each log entry holds the id, -1, the date as yyyyMMdd, the time as
                            // HHmm and 0.
                            JSONArray notilog = starter.readJson(starter.FolderPathMe, "notilog15.arp");
                            JSONObject obj = new JSONObject();

                            obj.put("0", notiId);
                            obj.put("1", "-1");
                            obj.put("2", today);
                            obj.put("3", time);
                            obj.put("4", "0");

                            notilog.put(obj);

                            starter.writeJson(starter.FolderPathMe, "notilog15.arp", notilog);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // notiDlv15.arp gets one entry per id whether or not the message was queued;
                // existing entries are matched on field 0 after trimming.
                if (notiId.compareTo("") != 0) {
                    JSONArray notiDlv = starter.readJson(starter.FolderPathDt, "notiDlv15.arp");
                    boolean NotFound = true;

                    for (int i = 0; i < notiDlv.length(); i++) {
                        if (notiDlv.getJSONObject(i).get("0").toString().trim().compareTo(notiId) == 0) {
                            NotFound = false;
                        }
                    }

                    if (NotFound) {
                        JSONObject obj = new JSONObject();
                        obj.put("0", notiId);
                        obj.put("1", today);
                        obj.put("2", time);

                        notiDlv.put(obj);
                        starter.writeJson(starter.FolderPathDt, "notiDlv15.arp", notiDlv);
                    }

                }
            }

        } catch (Exception e) {
            // Malformed JSON or a missing key ends handling here without a trace unless
            // starter.IsDebug is set.
            if (starter.IsDebug)
                Log.i("adokPlugLog", "setNotif: " + e);
        }

    }
}
