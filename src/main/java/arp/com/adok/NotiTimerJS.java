/*
 * Runs as a scheduled job that keeps a notification connection going and shows notifications
 * queued on disk. onStartJob records its start time, may start SendDataToServer, and loads the
 * player and server settings from the ADoK/dt folder. When a server address is stored and the
 * nrc15.arp throttle allows, it decides whether this package should hold the connection and, if
 * so, calls startForeGround to launch NotificationAsync. Still under a stored server address, it
 * drains the n<package>.arp queue that NotificationAsync.setNotif fills and passes each entry to
 * SendNotif, which builds and posts an Android notification from the entry's JSON. Settings pass
 * between these classes through files and fields of starter.
 */
package arp.com.adok;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiTimerJS extends JobService {

    Context _ctx;
    PrintWriter out;
    BufferedReader bufferedReader;
    Socket socket;

    String SecretKey = "YOUR_SECRET_KEY";
    String Identifier = "";
    String androidPkgName = "";
    String playerId = "";
    String playerPhoneNo = "";
    boolean IsAliveSend = true;
    boolean IsAlive = false;
    JSONArray mJSONArrayPkgs = null;
    String[] pkgs;
    int counter = 0;
    /**
     * Holds the text of nsc15.arp as read in onStartJob.
     */
    String ValNsc ="";
    private static Timer timer;

    /**
     * All work is done synchronously inside this call, so the job is reported finished before it
     * returns.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        // Taken before any file work so the value stored in lstrect15.arp marks when this run
        // began, in milliseconds.
        long startMillis = System.currentTimeMillis();
        String FolderPathCheck = "";
        // The base folder is external storage when starter reports file access permission,
        // otherwise the app's private files directory; either way the working folder is
        // <base>/ADoK/dt.
        if(starter.CheckFileAccessPermission(getApplicationContext()))
        {
            FolderPathCheck = Environment.getExternalStorageDirectory().getPath();
        }
        else
        {
            FolderPathCheck = getApplicationContext().getFilesDir().getPath();
        }

        String FolderPathDtSE = FolderPathCheck + File.separator +
                "ADoK" + File.separator +
                "dt";

        // An empty or "none" value skips the parse; any other value that isn't a whole number
        // throws NumberFormatException, which this method doesn't catch.
        String strRectLast= starter.readFile(FolderPathDtSE,"lstrect15.arp");
        if(strRectLast.compareTo("")!= 0 ) {
            if(strRectLast.compareTo("none")!= 0 ) {
                // the stored value must still be a valid timestamp
                Long.parseLong(strRectLast);
            }
        }

        // Overwritten on every run, so the file holds the start of the latest run.
        starter.writeFile(FolderPathDtSE, "lstrect15.arp", String.valueOf(startMillis));

        // isAppRunning's result is compared as text; SendDataToServer starts only when that text
        // isn't 100 and internet access is reported.
        String strAppRun= String.valueOf(starter.isAppRunning(getApplicationContext(), getApplicationContext().getPackageName()));
        if(strAppRun.compareTo("100") != 0) {
            if(starter.isInternetAvailable(getApplicationContext())) {

                new SendDataToServer(getApplicationContext()).execute();
            }
        }

        starter.CreateFolders(getApplicationContext());
        // onStartJob runs on the main thread; permitting everything keeps StrictMode from throwing
        // on network work done later on this thread, such as the URL image downloads in SendNotif.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Identifier = getApplicationContext().getPackageName();
        androidPkgName  = Identifier;

        String Path= FolderPathDtSE;
        // Settings are read again on every run; assigning starter.ServerIP replaces the value
        // every other reader of that field sees.
        playerId= starter.readFile(Path,"pid15.arp");
        playerPhoneNo= starter.readFile(Path,"ph15.arp");

        starter.ServerIP = starter.readFile(Path ,"sip15.arp");
        ValNsc= starter.readFile(Path,"nsc15.arp");

        // With no stored server address this whole block is skipped, including draining the
        // notification queue further down.
        if (starter.ServerIP.compareTo("") != 0) {
            boolean Check=true;
            // nrc15.arp holds the time of the last pass; a pass within the last 300 seconds blocks
            // the takeover logic. Example: stored 1,000,000 ms and now 1,240,000 ms gives 240 s,
            // so Check becomes false and the stored time is kept; at 1,400,000 ms it gives 400 s,
            // so the time is refreshed and the check goes on.
            String strNrcNt = starter.readFile(Path,"nrc15.arp");
            if(strNrcNt.compareTo("")!= 0 && strNrcNt.compareTo("none") != 0) {
                long timeNrcNt = Long.parseLong(strNrcNt);
                long currentTime = System.currentTimeMillis();
                long diffTime = (currentTime - timeNrcNt) / 1000;
                if (diffTime <= 300) {
                    Check = false;
                }
                else
                {
                    starter.writeFile(Path,"nrc15.arp",String.valueOf(System.currentTimeMillis()));
                }
            }
            else
            {
                // An empty or "none" value counts as no earlier pass, so the check runs and the
                // current time is stored.
                starter.writeFile(Path,"nrc15.arp",String.valueOf(System.currentTimeMillis()));
            }

            if(Check)
            {
                // True when nas15.arp is empty, names this package, or names a package that isn't
                // installed.
                boolean IsAlive =false;

                String strNas = starter.readFile(Path,"nas15.arp");
                if(strNas.compareTo("")== 0 ) {
                    IsAlive =true;
                }

                if(strNas.compareTo(getApplicationContext().getPackageName())== 0 ) {
                    IsAlive =true;
                }

                if(!(starter.isAppInstalled(getApplicationContext(),strNas))) {
                    IsAlive =true;
                }

                if (IsAlive) {
                    // Stamps lsttm15.arp and records this package in nas15.arp before
                    // NotificationAsync is started.
                    starter.writeFile(Path, "lsttm15.arp", String.valueOf(System.currentTimeMillis()));

                    starter.writeFile(Path, "nas15.arp", getApplicationContext().getPackageName());
                    startForeGround();
                } else {
                    // Another installed package is named in nas15.arp; it is replaced only when
                    // lsttm15.arp is more than 1000 seconds old. An empty lsttm15.arp leaves
                    // timeNasAvlb at 0, so the difference is huge and this package takes over.
                    // Example: a stamp 900 s old keeps the other package, one 1200 s old hands
                    // over.
                    String strNasTm = starter.readFile(Path, "lsttm15.arp");
                    long timeNasAvlb = 0;
                    if (strNasTm.compareTo("") != 0) {
                        timeNasAvlb = Long.parseLong(strNasTm);
                    }

                    long currentTime = System.currentTimeMillis();
                    long diffTime = (currentTime - timeNasAvlb) / 1000;
                    if (diffTime > 1000) {
                        starter.writeFile(Path, "lsttm15.arp", String.valueOf(System.currentTimeMillis()));
                        starter.writeFile(Path, "nas15.arp", getApplicationContext().getPackageName());
                        startForeGround();
                    }
                }
            }


         // The queue is read from starter.FolderPathDt, not from the path built above, and cleared
         // right after reading, so each entry gets one attempt even if SendNotif fails on it.
         String notiJson = starter.readFile(starter.FolderPathDt  , "n"+getApplicationContext().getPackageName()+".arp");

                starter.writeFile(starter.FolderPathDt  , "n"+getApplicationContext().getPackageName()+".arp","");

                // Seconds since the epoch; each non-empty entry adds 5 before use, giving every
                // entry its own block of PendingIntent request codes. Example: a start of 1000
                // gives 1005 for the first entry and 1010 for the second; SendNotif then uses 1005
                // for the tap intent and 1006, 1007 for two buttons.
                long scheduleTimeSt = System.currentTimeMillis() / 1000;

                // split drops trailing empty pieces, and the check below skips any empty piece
                // left between two separators.
                String[] NotiSplt = notiJson.split("_htg_");

                for (int i = 0; i < NotiSplt.length; i++) {
                    if (NotiSplt[i].compareTo("") != 0) {
                        scheduleTimeSt = scheduleTimeSt + 5;
                        SendNotif(NotiSplt[i], getApplicationContext(), Integer.parseInt(String.valueOf(scheduleTimeSt)));
                    }
                }
            }
        // needsReschedule is false, and returning false tells the system no work is still running.
        jobFinished(params, false);
        return false;
    }

    /**
     * NotificationAsync starts only when internet is available, but lstsnr15.arp is stamped either
     * way, so it records the attempt rather than a successful start.
     */
    public void startForeGround() {

        if (starter.isInternetAvailable(getApplicationContext()))
            new NotificationAsync(getApplicationContext()).execute("");

        starter.writeFile(starter.FolderPathDt  , "lstsnr15.arp",  String.valueOf(System.currentTimeMillis()));

    }

    /**
     * Builds and posts one notification from a JSON entry. Each key is read with getString or
     * getJSONArray, so a missing key throws JSONException and the catch at the end drops the whole
     * entry, AdditionalData included. ScheduleTimeSt is the first PendingIntent request code: the
     * tap intent takes it and each button takes the next one.
     */
    public void SendNotif(String _Schedule,Context  ctx, int ScheduleTimeSt) {

        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            JSONObject _ContentJs = new JSONObject(_Schedule);
             String _NotiId = _ContentJs.getString("id");
             String AppId = _ContentJs.getString("appId");
             String title = _ContentJs.getString("title");
             String message = _ContentJs.getString("message");
             String url = _ContentJs.getString("url");
             String sound = _ContentJs.getString("sound");

             String tmSmallIcon = _ContentJs.getString("smalIcon");
             String tmLargeIcon = _ContentJs.getString("largeIcon");
             String bigPicture = _ContentJs.getString("bigPicture");

             String ledColor = _ContentJs.getString("ledColor");
             String accentColor = _ContentJs.getString("accentColor");
             String gId = _ContentJs.getString("gId");
             String priority = _ContentJs.getString("priority");
             String kind = _ContentJs.getString("kind");
             String bigText = _ContentJs.getString("bigText");
             String summary = _ContentJs.getString("summary");
             String pkgNameAndroid= _ContentJs.getString("pkgNameAndroid");
             JSONArray arrAdditionalData= _ContentJs.getJSONArray("AdditionalData");

             JSONArray arrBtn= _ContentJs.getJSONArray("btns");
            String actionType = _ContentJs.getString("actionType");

            String tagName= _ContentJs.getString("tagName");

            String hiddenNoti= _ContentJs.getString("hiddenNoti");
            String showTime= _ContentJs.getString("showTime");

            String chanelId= _ContentJs.getString("chanelId");
            String chanelName= _ContentJs.getString("chanelName");
            String chanelDes= _ContentJs.getString("chanelDes");

            String dialogTitle = _ContentJs.getString("dialogTitle");
            String btnYesText = _ContentJs.getString("btnYesText");
            String btnNoText = _ContentJs.getString("btnNoText");
            String dialogMessage = _ContentJs.getString("dialogMessage");
            String dialogActionType = _ContentJs.getString("dialogActionType");
            String dialogActionUrl = _ContentJs.getString("dialogActionUrl");
            String isVibrate= _ContentJs.getString("isVibrate");

            String iconId= _ContentJs.getString("iconId");

            // starter.FolderPathMe is rebuilt on every call as <base>/ADoK/dt/<this package>, and
            // NotificationAsync.setNotif reads the same field for its notification log.
            starter.FolderPathMe = "";
            if(starter.CheckFileAccessPermission(getApplicationContext()))
            {
                starter.FolderPathMe = android.os.Environment.getExternalStorageDirectory().getPath();
            }
            else
            {
                starter.FolderPathMe = getApplicationContext().getFilesDir().getPath();
            }

            starter.FolderPathMe = starter.FolderPathMe + File.separator + "ADoK" + File.separator + "dt" + File.separator + getApplicationContext().getPackageName();
            // The app's tag from mtg15.arp is what tagName is compared against below.
            starter.MyTag = starter.readFile(starter.FolderPathMe, "mtg15.arp");

            // An entry passes when its tagName is def, equals this app's tag, or this app has no
            // tag; otherwise only its AdditionalData is stored.
            boolean Check = false;

            if (tagName.compareTo("def") == 0) {
                Check = true;
            }

            if (tagName.compareTo(starter.MyTag) == 0) {
                Check = true;
            }

            if (starter.MyTag.compareTo("") == 0) {
                Check = true;
            }

            if (Check) {

                // hiddenNoti 0 means show; any other value posts nothing and, unlike the
                // tag-filtered branch, also stores no AdditionalData.
                if (hiddenNoti.compareTo("0") == 0) {

                    // Resources and the app icon come from pkgNameAndroid, which can differ from
                    // this app; a package that isn't installed throws NameNotFoundException and
                    // the entry is dropped.
                    Resources resources = ctx.getPackageManager().getResourcesForApplication(pkgNameAndroid);

                    int iconResId = ctx.getPackageManager().getApplicationInfo(pkgNameAndroid, 0).icon;

                    Bitmap appIcon = BitmapFactory.decodeResource(resources, iconResId);

                    int btnResId = resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);

                    Notification.Builder notification ;
                    // Android 8.0 and later need a channel, so createNotificationChannel registers
                    // chanelId before the builder is bound to it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createNotificationChannel(chanelName,chanelDes,chanelId,ledColor);
                        notification = new Notification.Builder(ctx, chanelId);
                    }
                    else {
                        notification = new Notification.Builder(ctx);
                    }

                    notification.setContentTitle(title);
                    notification.setContentText(message);
                    notification.setAutoCancel(true);

                    // A tap sends a broadcast to NotificationStarter carrying the id, action type,
                    // URL and dialog fields.
                    Intent StartAct = new Intent(ctx, NotificationStarter.class);
                    StartAct.setAction(Intent.ACTION_VIEW);
                    StartAct.putExtra("NotiId", _NotiId);
                    StartAct.putExtra("NotiType", actionType);
                    StartAct.putExtra("type", "notiBase");
                    StartAct.putExtra("url", url);

                    StartAct.putExtra("dialogTitle", dialogTitle);
                    StartAct.putExtra("btnYesText", btnYesText);
                    StartAct.putExtra("btnNoText", btnNoText);
                    StartAct.putExtra("dialogMessage", dialogMessage);
                    StartAct.putExtra("dialogActionType", dialogActionType);
                    StartAct.putExtra("dialogActionUrl", dialogActionUrl);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same request code and an equal intent, and extras don't count toward
                    // equality, so each intent needs its own request code.
                    PendingIntent PIntent = PendingIntent.getBroadcast(ctx, ScheduleTimeSt, StartAct, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(PIntent);

                    // Buttons start at the code after the tap intent's.
                    ScheduleTimeSt = ScheduleTimeSt + 1 ;

                    // A named sound is used when it exists as a raw or drawable resource in
                    // pkgNameAndroid, through an android.resource URI built from the name;
                    // otherwise, and when no name is given, the default notification sound is
                    // used.
                    if (sound.compareTo("") != 0) {
                        String path = "android.resource://" + pkgNameAndroid + "/raw/" + sound;
                        Uri soundUri = Uri.parse(path);

                        int identifSound = resources.getIdentifier(sound, "raw", pkgNameAndroid);
                        if (identifSound > 0){
                            notification.setSound(soundUri);
                        }else {
                            identifSound = resources.getIdentifier(sound, "drawable", pkgNameAndroid);
                            if (identifSound > 0) {
                                notification.setSound(soundUri);
                            } else {
                                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                notification.setSound(soundUri);
                            }
                        }
                    } else {
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        notification.setSound(soundUri);
                    }

                    // Small icon order: a numeric iconId above the threshold; otherwise
                    // tmSmallIcon as raw, then drawable, then the app icon; with no tmSmallIcon, a
                    // raw app_icon resource, then the app icon. A numeric iconId at or below the
                    // threshold sets no small icon.
                    if(iconId.matches("\\d+(?:\\.\\d+)?")){
                        if(Integer.parseInt(iconId) > 17300000)// numeric ids above 17300000 are taken as android framework icons
                        {
                            notification.setSmallIcon(Integer.parseInt(iconId));
                        }
                    }else if (tmSmallIcon.compareTo("") != 0) {
                        int identifierI = resources.getIdentifier(tmSmallIcon, "raw", pkgNameAndroid);
                        if(identifierI > 0) {
                            notification.setSmallIcon(identifierI);
                        }
                        else
                        {
                            identifierI = resources.getIdentifier(tmSmallIcon, "drawable", pkgNameAndroid);
                            if(identifierI > 0) {
                                notification.setSmallIcon(identifierI);
                            }
                            else
                            {
                                if(iconResId>0)
                                {
                                    notification.setSmallIcon(iconResId);
                                }
                            }
                        }
                    }else{
                        int identifierI = resources.getIdentifier("app_icon", "raw", pkgNameAndroid);

                        if(identifierI > 0) {
                            notification.setSmallIcon(identifierI);
                        }
                        else
                        {
                            if(iconResId>0)
                            {
                                notification.setSmallIcon(iconResId);
                            }
                        }
                    }

                    // Stays null when only the app icon is used, which later decides whether the
                    // big picture style gets a bigLargeIcon.
                    Bitmap largeIcon = null;

                    if (tmLargeIcon.compareTo("") != 0) {
                        // A URL is downloaded on this thread; any other value is looked up as raw,
                        // then drawable, and falls back to the app icon.
                        if(tmLargeIcon.contains("http://") || tmLargeIcon.contains("https://")) {
                            InputStream in = (InputStream) new URL(tmLargeIcon).getContent();
                            largeIcon = BitmapFactory.decodeStream(in);
                            in.close();
                            notification.setLargeIcon(largeIcon);
                        }
                        else
                        {
                            int identifierL = resources.getIdentifier(tmLargeIcon, "raw", pkgNameAndroid);
                            if(identifierL > 0) {
                                largeIcon = BitmapFactory.decodeResource(resources,identifierL);
                                notification.setLargeIcon(largeIcon);
                            }
                            else
                            {
                                identifierL = resources.getIdentifier(tmLargeIcon, "drawable", pkgNameAndroid);
                                if(identifierL > 0) {
                                    largeIcon = BitmapFactory.decodeResource(resources,identifierL);
                                    notification.setLargeIcon(largeIcon);
                                }
                                else
                                {
                                    if(iconResId>0)
                                    {
                                        notification.setLargeIcon(appIcon);
                                    }

                                }
                            }
                        }
                    } else {
                        int identifierL = resources.getIdentifier("app_icon", "raw", pkgNameAndroid);
                        if(identifierL > 0) {
                            largeIcon = BitmapFactory.decodeResource(resources,identifierL);
                            notification.setLargeIcon(largeIcon);
                        }
                        else
                        {
                            if(iconResId>0)
                            {
                                notification.setLargeIcon(appIcon);
                            }
                        }
                    }


                    if (ledColor.compareTo("") != 0) {
                        // The LED blinks 3000 ms on and 3000 ms off; a colour string that
                        // Color.parseColor can't read throws and drops the entry.
                        notification.setLights(Color.parseColor(ledColor), 3000, 3000);
                    }
                    // Any value but 0 vibrates in a 1000 ms on and off pattern; the single 0
                    // pattern gives no vibration.
                    if (isVibrate.compareTo("0") != 0) {
                        notification.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                    }else{
                        notification.setVibrate(new long[]{0});
                    }


                    // high and low map to max and low priority, anything else to default; on
                    // Android 8.0 and later the channel importance takes the place of this value.
                    if(priority.compareTo("high") == 0){
                        notification.setPriority(Notification.PRIORITY_MAX);
                    }else if(priority.compareTo("low") == 0){
                        notification.setPriority(Notification.PRIORITY_LOW);
                    }else{
                        notification.setPriority(Notification.PRIORITY_DEFAULT);
                    }

                    // Each button adds an action with its own broadcast intent of type Btn and its
                    // own dialog fields.
                    for (int i = 0; i < arrBtn.length(); i++) {
                        JSONObject jsBtnDt = (JSONObject) arrBtn.get(i);

                        String btnid = jsBtnDt.getString("id");
                        String nId = jsBtnDt.getString("nId");
                        String btnText = jsBtnDt.getString("btnText");

                        String btnUrl = jsBtnDt.getString("url");
                        String btnTmIcon = jsBtnDt.getString("icon");

                        String btnActionType = jsBtnDt.getString("actionType");


                        String Btn_dialogTitle = jsBtnDt.getString("dialogTitle");
                        String Btn_btnYesText = jsBtnDt.getString("btnYesText");
                        String Btn_btnNoText = jsBtnDt.getString("btnNoText");
                        String Btn_dialogMessage = jsBtnDt.getString("dialogMessage");
                        String Btn_dialogActionType = jsBtnDt.getString("dialogActionType");
                        String Btn_dialogActionUrl = jsBtnDt.getString("dialogActionUrl");

                        int btnResIcon = 0 ;

                        // A numeric icon above the threshold is used as is and a smaller number
                        // becomes -1; an empty icon looks for notibtn as drawable, then raw; a
                        // name is looked up as raw, falling back to the notibtn drawable.
                        if(btnTmIcon.compareTo("")==0 || btnTmIcon.matches("\\d+(?:\\.\\d+)?")){

                            if(btnTmIcon.matches("\\d+(?:\\.\\d+)?")){
                                if(Integer.parseInt(btnTmIcon) > 17300000)
                                {
                                    btnResIcon=Integer.parseInt(btnTmIcon);
                                }
                                else
                                {
                                    btnResIcon = -1;
                                }
                            }else{
                                btnResIcon = resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                                if (btnResIcon <= 0) {
                                    btnResIcon = resources.getIdentifier("notibtn", "raw", pkgNameAndroid);
                                }
                            }
                        }
                        else
                        {
                            btnResIcon = resources.getIdentifier(btnTmIcon, "raw", pkgNameAndroid);
                            if (btnResIcon <= 0) {
                                btnResIcon = resources.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                            }
                        }

                        Intent Btn_StartAct = new Intent(ctx, NotificationStarter.class);
                        Btn_StartAct.setAction(Intent.ACTION_VIEW);
                        Btn_StartAct.putExtra("NotiId", _NotiId);
                        Btn_StartAct.putExtra("NotiType", btnActionType);
                        Btn_StartAct.putExtra("type", "Btn");
                        Btn_StartAct.putExtra("Btnid", btnid);
                        Btn_StartAct.putExtra("url", btnUrl);

                        Btn_StartAct.putExtra("dialogTitle", Btn_dialogTitle);
                        Btn_StartAct.putExtra("btnYesText", Btn_btnYesText);
                        Btn_StartAct.putExtra("btnNoText", Btn_btnNoText);
                        Btn_StartAct.putExtra("dialogMessage", Btn_dialogMessage);
                        Btn_StartAct.putExtra("dialogActionType", Btn_dialogActionType);
                        Btn_StartAct.putExtra("dialogActionUrl", Btn_dialogActionUrl);

                        PendingIntent Btn_PIntent = PendingIntent.getBroadcast(ctx, ScheduleTimeSt, Btn_StartAct, PendingIntent.FLAG_UPDATE_CURRENT);

                        notification.addAction(btnResIcon, btnText, Btn_PIntent);
                        ScheduleTimeSt = ScheduleTimeSt + 1 ;
                    }

                    // AdditionalData pairs are saved through starter.SetData before the
                    // notification is built, so they are kept even if a later step throws.
                    for (int i = 0; i < arrAdditionalData.length(); i++) {
                        JSONObject jsAdditionalDataDt = (JSONObject) arrAdditionalData.get(i);
                        String dtKey = jsAdditionalDataDt.getString("dtKey");
                        String dtValue = jsAdditionalDataDt.getString("dtValue");

                        starter.SetData(dtKey, dtValue, starter.SyncType.Local);
                    }

                    // kind 1 gives the big picture layout, kind 2 big text, anything else the
                    // plain layout.
                    if (kind.trim().compareTo("1") == 0) {

                        // An empty bigPicture becomes big, looked up as a raw then a drawable
                        // resource named big in pkgNameAndroid; any other value is fetched as a
                        // URL. If no bitmap results, no style is set.
                        if (bigPicture.trim().compareTo("") == 0) {
                            bigPicture = "big";
                        }

                        if (bigPicture.compareTo("") != 0) {
                            Bitmap finalBitmap = null;

                            if(bigPicture.compareTo("big") == 0) {
                                int identifierL = resources.getIdentifier(bigPicture, "raw", pkgNameAndroid);
                                if(identifierL > 0) {
                                    finalBitmap = BitmapFactory.decodeResource(resources,identifierL);
                                }
                                else
                                {
                                    identifierL = resources.getIdentifier(bigPicture, "drawable", pkgNameAndroid);
                                    if(identifierL > 0) {
                                        finalBitmap = BitmapFactory.decodeResource(resources,identifierL);
                                    }
                                }
                            }
                            else {
                                InputStream bigPictureIn = (InputStream) new URL(bigPicture).getContent();
                                finalBitmap = BitmapFactory.decodeStream(bigPictureIn);
                                bigPictureIn.close();
                            }

                            if(finalBitmap != null ){
                                // bigLargeIcon is added only when a large icon bitmap was decoded
                                // above.
                                if(largeIcon != null ) {

                                    notification.setStyle(new Notification.BigPictureStyle().bigPicture(finalBitmap)
                                            .bigLargeIcon(largeIcon)
                                                    .setBigContentTitle(title)
                                            .setSummaryText(summary));

                                }
                                else
                                {
                                    notification.setStyle(new Notification.BigPictureStyle().bigPicture(finalBitmap)
                                            .setBigContentTitle(title)
                                            .setSummaryText(summary));
                                }
                            }
                        }

                    } else if (kind.trim().compareTo("2") == 0) {
                        notification.setStyle(new Notification.BigTextStyle().bigText(bigText).setBigContentTitle(title)  .setSummaryText(summary));
                    }

                    // The accent colour needs Android 5.0 or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (accentColor.compareTo("") != 0) {
                            notification.setColor(Color.parseColor(accentColor));
                        }
                    }

                    // The entry's id must parse as an integer; as the notification id, a later
                    // entry with the same id replaces the one shown.
                    int notId = Integer.parseInt(_NotiId);

                    Notification notificationR = notification.build();
                    NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(notId, notificationR);

                }
            }
            else
            {
                // Entries filtered out by tag still store their AdditionalData.
                for (int i = 0; i < arrAdditionalData.length(); i++) {
                    JSONObject jsAdditionalDataDt = (JSONObject) arrAdditionalData.get(i);
                    String dtKey = jsAdditionalDataDt.getString("dtKey");
                    String dtValue = jsAdditionalDataDt.getString("dtValue");

                    starter.SetData(dtKey, dtValue, starter.SyncType.Local);
                }
            }
        }catch (Exception ex){
            // Every failure ends here without rethrowing and is logged only when starter.IsDebug
            // is set.
            if (starter.IsDebug)
                Log.i("adokPlugLog", "SendNotif: " + ex);
        }

    }
    /**
     * Called for every shown entry; importance is always default, and lights are turned on only
     * when ledColor isn't empty.
     */
    private void createNotificationChannel(String chanelName,String chanelDes,String chanelId,String ledColor) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(chanelId, chanelName, importance);
            if (ledColor.compareTo("") != 0) {
                channel.enableLights(true);
                channel.setLightColor(Color.parseColor(ledColor));
            }
            channel.setDescription(chanelDes);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to retry the job if it is stopped while running.
        return true;
    }
}
