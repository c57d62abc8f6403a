/*
 * Keeps a socket connection to the server named in sip15.arp and turns each JSON message it
 * receives into stored state; a message with an unseen notification id can also launch a display
 * activity in the package the message names. onStartCommand reads player and server values from
 * files, starts one static timer that stops the service after more than 16 minutes, and hands the
 * connection to ConnectTask. ConnectTask's client calls setNotif for every message. The static
 * tcpClient and timer are shared by every start and are torn down in onDestroy.
 */
package arp.com.adok;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    public static TcpClient tcpClient;
    String Identifier="";
    String androidPkgName="";
    String playerId="";
    String playerPhoneNo="";
    JSONArray mJSONArrayPkgs=null;
    /**
     * Seen notification ids stored as colon-wrapped runs. They are loaded from nsc15.arp on each
     * start and appended to by setNotif, so ids 12 and 7 give ':12::7:'.
     */
    String ValNsc="";
    String[] pkgs;
    private static Timer timer;
    public int onStartCommand(Intent intent, int flags, int startId) {
        try
        {
            long startTime=System.currentTimeMillis();
            starter.CreateFolders(getApplicationContext());
            if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.FROYO)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Stop the service after it has been running for more than 16 minutes (one timer, from the first start; onDestroy cancels it)
            if(timer==null)
            {
            timer=new Timer();
            // startTime comes from the start that created the timer, so later starts do not reset
            // the window. Ticks run every 60 s from now. Because minutes uses integer division, it
            // is still 16 at 16 min 59 s and nothing happens; at the 17-minute tick it is 17, and
            // the service creates its schedules and stops itself.
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    long endTime=System.currentTimeMillis();
                    long minutes=(endTime - startTime) / 1000 / 60;
                    if(minutes>16)
                    {
                        starter.CreateSchedulesNoStart(getApplicationContext());
                        stopSelf();
                    }
                }
            }, 0, 60000);
            }

            androidPkgName=Identifier = getApplicationContext().getPackageName();
            playerId=starter.readFile(starter.FolderPathDt,"pid15.arp");
            playerPhoneNo=starter.readFile(starter.FolderPathDt,"ph15.arp");
            starter.ServerIP=starter.readFile(starter.FolderPathDt,"sip15.arp");
            ValNsc=starter.readFile(starter.FolderPathDt,"nsc15.arp");
            try
            {
                if(starter.ServerIP.compareTo("")!=0)
                {
                    if(tcpClient!=null) tcpClient.stopClient();   // the new connection replaces the last one
                    new NotificationService.ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
            catch(Exception ef){}
        }
        catch(Exception ec){}

        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // never read here, so a restart with a null intent takes the same path.
        return Service.START_STICKY;
    }

    /**
     * Every message with a Meskind refreshes the timestamp in lsttm15.arp. 'Alive' messages stop
     * there; all others are handled as notifications. Parse and file failures land in the final
     * catch and are logged only in debug builds.
     */
    public void setNotif(String message)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(message);
            String Meskind = jsonObj.getString("Meskind");
            if(Meskind.compareTo("Alive")==0)
            {
                String lastTm=String.valueOf(System.currentTimeMillis());
                starter.writeFile(starter.FolderPathDt,"lsttm15.arp",lastTm);
            }
            else
            {
                String lastTm=String.valueOf(System.currentTimeMillis());
                starter.writeFile(starter.FolderPathDt,"lsttm15.arp",lastTm);
                String Id = jsonObj.getString("id");
                String pkgnm = jsonObj.getString("pkgNameAndroid");
                // getString throws when devEnvId is absent. Such a message ends in the catch after
                // the timestamp is written and before any id is recorded.
                jsonObj.getString("devEnvId");
                // Wrapping the id in colons stops partial matches. With ValNsc ':12:', id 1
                // becomes ':1:', which is not contained, so it still counts as new.
                String idn=":"+Id+":";
                boolean isNew;
                if(Id.compareTo("")!=0&&!ValNsc.contains(idn))
                {
                    ValNsc+=idn;
                    starter.writeFile(starter.FolderPathDt,"nsc15.arp",ValNsc);
                    isNew=true;
                }
                else
                    isNew=false;
                final Calendar cal = Calendar.getInstance();
                final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                String dt=mdformat.format(cal.getTime());
                final SimpleDateFormat mdformat2 = new SimpleDateFormat("HHmm", Locale.US);
                String tm=mdformat2.format(cal.getTime());

                String pkgFile="n"+pkgnm+".arp";
                if(isNew&&isPlainFileName(pkgFile))
                {
                    String queue=starter.readFile(starter.FolderPathDt,pkgFile);
                    // Queued messages are joined by '_htg_'. An identical message already in the
                    // queue is not added again, and the activity is not started.
                    if(!queue.contains(message))
                    {
                        queue+=message+"_htg_";
                        starter.writeFile(starter.FolderPathDt,pkgFile,queue);
                        Intent intents = new Intent();
                        // The display activity belongs to the package named by pkgNameAndroid.
                        // NEW_TASK is needed because a Service has no activity task of its own.
                        intents.setComponent(new ComponentName(pkgnm, "arp.com.adok.adokshownotification"));
                        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intents);
                        try
                        {
                            JSONArray jsNotiLog=starter.readJson(starter.FolderPathMe,"notilog15.arp");
                            JSONObject obj = new JSONObject();
                            obj.put("0", Id);
                            obj.put("1", "-1");
                            obj.put("2", dt);
                            obj.put("3", tm);
                            // Field 4 is the event kind: 0 here, when the service shows a
                            // notification. NotificationStarter writes 1 for a tap on the body and
                            // 2 for a button.
                            obj.put("4", "0");
                            jsNotiLog.put(obj);
                            starter.writeJson(starter.FolderPathMe,"notilog15.arp",jsNotiLog);
                        }
                        catch(JSONException je)
                        {
                            je.printStackTrace();
                        }
                    }
                }
                if(Id.compareTo("")!=0)
                {
                    // This log is independent of ValNsc. Every non-empty id is added once to
                    // notiDlv15.arp with the delivery date and time, even when the display path
                    // above was skipped. The loop scans the whole array instead of stopping at the
                    // first match.
                    JSONArray jsTid=starter.readJson(starter.FolderPathDt,"notiDlv15.arp");
                    isNew=true;
                    if (jsTid.length() > 0)
                    {
                        isNew=true;
                        for (int i = 0; i < jsTid.length(); i++)
                        {
                            JSONObject obj = jsTid.getJSONObject(i);
                            String idT=obj.get("0").toString().trim();
                            if(idT.compareTo(Id)==0)
                                isNew=false;
                        }
                    }
                    if(isNew)
                    {
                        JSONObject obj = new JSONObject();
                        obj.put("0", Id);
                        obj.put("1", dt);
                        obj.put("2", tm);
                        jsTid.put(obj);
                        starter.writeJson(starter.FolderPathDt,"notiDlv15.arp", jsTid);
                    }
                }
            }
        }
        catch(Exception je){
            if(starter.IsDebug)
                Log.i("adokPlugLog", "setNotif: " + je);
        }
    }

    /**
     * Accepts a name only if it has no slash, backslash, platform separator or NUL, and
     * File.getName returns it unchanged. For example, pkgNameAndroid 'a/b' gives 'na/b.arp', which
     * is rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && name.indexOf('\0') < 0
                && name.equals(new File(name).getName());
    }

    public void onDestroy() {
        super.onDestroy();
        if(timer!=null) { timer.cancel(); timer=null; }
        if(tcpClient!=null) tcpClient.stopClient();
    }
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public class ConnectTask extends AsyncTask<String, String, TcpClient> {

        @Override
        protected TcpClient doInBackground(String... message) {

            // Create a TcpClient that forwards each received message to setNotif
            tcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    setNotif(message);
                }
            },getApplicationContext());
            tcpClient.run();

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
