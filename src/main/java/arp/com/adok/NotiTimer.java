/*
 * Runs as a short-lived started service that reads state saved through starter's file helpers, may
 * start NotificationService, and turns queued JSON notification entries into system notifications.
 * onStartCommand loads the package name and the stored values, then uses two timestamp files to
 * limit how often startForeGround runs. It then empties the per-package queue file and passes each
 * entry to SendNotif, with ids spaced 5 apart. SendNotif parses one entry, filters it by tag,
 * builds a Notification with icons, sound, buttons and style, and posts it; on Android O and later
 * createNotificationChannel registers the channel first. Each start ends with stopSelf, so one
 * start handles one pass.
 */
package arp.com.adok;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiTimer extends Service {
    /**
     * Identifier and androidPkgName are both overwritten with the application package name on
     * every onStartCommand; the empty defaults hold only before the first start.
     */
    String Identifier = "";
    String androidPkgName="";
    /**
     * playerId, playerPhoneNo and ValNsc are refreshed from pid15.arp, ph15.arp and nsc15.arp on
     * every onStartCommand.
     */
    String playerId="",playerPhoneNo="";
    String ValNsc="";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so all the work happens in onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The result is compared with the constant 100. For any other value, and only when starter
        // reports a connection, SendDataToServer is created with the application context and
        // executed.
        int IsAppRunning= starter.isAppRunning(getApplicationContext(), getApplicationContext().getPackageName());
        if(IsAppRunning!=100){
            if(starter.isInternetAvailable(getApplicationContext()))
            {
                new SendDataToServer(getApplicationContext()).execute();
            }
        }
        // Keep this call ahead of the readFile and writeFile calls below, which all use
        // starter.FolderPathDt.
        starter.CreateFolders(getApplicationContext());
        // Lifts StrictMode thread checks for the calling thread, so the blocking file reads here
        // and the URL downloads in SendNotif do not trip the thread policy.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Identifier=getApplicationContext().getPackageName();
        androidPkgName=Identifier;
        playerId= starter.readFile(starter.FolderPathDt, "pid15.arp");
        playerPhoneNo= starter.readFile(starter.FolderPathDt, "ph15.arp");
        // starter.ServerIP is shared static state. When it is empty, the throttle, the queue drain
        // and every notification are skipped, and the service only stops itself.
        starter.ServerIP=starter.readFile(starter.FolderPathDt, "sip15.arp");
        ValNsc=starter.readFile(starter.FolderPathDt, "nsc15.arp");
        if(starter.ServerIP.compareTo("")!=0)
        {
            // Only run the service check if more than 300 seconds passed since the stored time
            boolean MINSTIMER=false;
            // An empty value or "none" counts as never run: the check proceeds and the current
            // time is stored. Any other value must be a decimal millisecond count, or
            // Long.parseLong throws.
            String nrc_LastTime_str= starter.readFile(starter.FolderPathDt, "nrc15.arp");
            if(nrc_LastTime_str.compareTo("")==0 || nrc_LastTime_str.compareTo("none")==0)
            {
                MINSTIMER=true;
                starter.writeFile(starter.FolderPathDt, "nrc15.arp", String.valueOf(System.currentTimeMillis()));
            }
            else
            {
                long nrc_LastTime_=Long.parseLong(nrc_LastTime_str);
                // Elapsed whole seconds. For example, a stored 1,000,000 ms and a current
                // 1,301,000 ms give 301, which passes the 300 s limit and restamps the file. A
                // current 1,300,000 ms gives 300, so nothing runs and the old stamp stays.
                long TmpDiff = (System.currentTimeMillis() - nrc_LastTime_)/1000;
                if(TmpDiff<=300){ MINSTIMER=false; }
                else{MINSTIMER=true; starter.writeFile(starter.FolderPathDt, "nrc15.arp", String.valueOf(System.currentTimeMillis()));}
            }
            if(MINSTIMER) {
                // nas15.arp names the package that last ran startForeGround. This package takes
                // over at once when the file is empty, names this package, or names a package
                // starter reports as not installed.
                String NotiAddingOnService= starter.readFile(starter.FolderPathDt,"nas15.arp");
                boolean SR=false;
                if(NotiAddingOnService.compareTo("")==0){SR=true;}
                if(NotiAddingOnService.compareTo(getApplicationContext().getPackageName())==0){SR=true;}
                if(starter.isAppInstalled(getApplicationContext(),NotiAddingOnService)==false){SR=true;}
                if(SR) {
                    starter.writeFile(starter.FolderPathDt, "lsttm15.arp", String.valueOf(System.currentTimeMillis()));
                    starter.writeFile(starter.FolderPathDt, "nas15.arp", getApplicationContext().getPackageName());
                    startForeGround();
                }
                else
                {
                    // An empty lsttm15.arp leaves lastTime at 0, so shareTime is the full age of
                    // the epoch in seconds and easily passes the 1000 s test.
                    long lastTime=0;
                    String lastTimeStr= starter.readFile(starter.FolderPathDt,"lsttm15.arp");
                    if(lastTimeStr.compareTo("")!=0){ lastTime= Long.parseLong(lastTimeStr);}
                    long shareTime = (System.currentTimeMillis() - lastTime)/1000;
                    // Here another installed package owns nas15.arp. This package takes over only
                    // after more than 1000 s since the last stamp (1001 s qualifies, 1000 s does
                    // not), and it rewrites both files before starting.
                    if(shareTime>1000){
                        starter.writeFile(starter.FolderPathDt, "lsttm15.arp", String.valueOf(System.currentTimeMillis()));
                        starter.writeFile(starter.FolderPathDt, "nas15.arp", getApplicationContext().getPackageName());
                        startForeGround();
                    }
                }
            }

            // Pending notifications are stored as JSON entries separated by "_htg_"
            String notiJson=starter.readFile(starter.FolderPathDt,"n"+getApplicationContext().getPackageName()+".arp");
            // The queue is emptied right after it is read, before any entry is handled. Each
            // stored entry therefore reaches SendNotif at most once, even when building its
            // notification fails.
            starter.writeFile(starter.FolderPathDt,"n"+getApplicationContext().getPackageName()+".arp","");
            // Splitting an empty file yields one empty string, and empty pieces between adjacent
            // separators are empty too; the check in the loop skips all of them.
            String[] NotiSplt=notiJson.split("_htg_");
            // Base value in seconds. Each non-empty entry first adds 5, so entries get T+5, T+10
            // and so on, leaving four free values in between for button request codes.
            Long CurrentTime=System.currentTimeMillis()/1000;
            int i=0;
            for(i=0;i<NotiSplt.length;i++){
                if(NotiSplt[i].compareTo("")!=0) {
                    CurrentTime+=5;
                    // The string round-trip feeds Integer.parseInt, which succeeds only while the
                    // value fits in an int (up to 2147483647); a larger value throws
                    // NumberFormatException.
                    SendNotif(NotiSplt[i],getApplicationContext(),Integer.parseInt(String.valueOf(CurrentTime)));
                }
            }

        }
        // The service stops after one pass. START_NOT_STICKY tells the system not to recreate it
        // if it is killed before a new start arrives.
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    /**
     * NotificationService is started only with a connection and only on Android N or lower;
     * otherwise the method just records the time. lstsnr15.arp gets the current millisecond time
     * in every case.
     */
    public void startForeGround(){
        if(starter.isInternetAvailable(getApplicationContext())){

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                getApplicationContext().startService(new Intent(getApplicationContext(), NotificationService.class));
            }
        }
        starter.writeFile(starter.FolderPathDt, "lstsnr15.arp", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * getString and getJSONArray throw when a key is missing or has the wrong type, so every key
     * below is required. That exception, like any other here, ends in the final catch and the
     * entry is dropped. NotiId is used only as the base for PendingIntent request codes.
     */
    public void SendNotif(String jsonStr,Context context,int NotiId){
        try
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            JSONObject NotiObj=new JSONObject(jsonStr);
            String id=NotiObj.getString("id");
            String Name=NotiObj.getString("appId");
            String Heading=NotiObj.getString("title");
            String Message=NotiObj.getString("message");
            String clickUrl=NotiObj.getString("url");
            String sound=NotiObj.getString("sound");
            String smalIcon=NotiObj.getString("smalIcon");
            String largeIcon =NotiObj.getString("largeIcon");
            String bigPicture=NotiObj.getString("bigPicture");
            String ledColor =NotiObj.getString("ledColor");
            String accentColor=NotiObj.getString("accentColor");
            String gId=NotiObj.getString("gId");
            String priority=NotiObj.getString("priority");
            String kind=NotiObj.getString("kind");
            String bigText=NotiObj.getString("bigText");
            String summary=NotiObj.getString("summary");
            String pkgNameAndroid=NotiObj.getString("pkgNameAndroid");
            JSONArray AdditionalData=NotiObj.getJSONArray("AdditionalData");
            JSONArray btnjsonarray=NotiObj.getJSONArray("btns");
            String actionType=NotiObj.getString("actionType");
            String tagName=NotiObj.getString("tagName");
            String hiddenNoti=NotiObj.getString("hiddenNoti");
            String showTime=NotiObj.getString("showTime");
            String chanelId=NotiObj.getString("chanelId");
            String chanelName=NotiObj.getString("chanelName");
            String chanelDes=NotiObj.getString("chanelDes");
            String dialogTitle=NotiObj.getString("dialogTitle");
            String btnYesText=NotiObj.getString("btnYesText");
            String btnNoText=NotiObj.getString("btnNoText");
            String dialogMessage=NotiObj.getString("dialogMessage");
            String dialogActionType=NotiObj.getString("dialogActionType");
            String dialogActionUrl=NotiObj.getString("dialogActionUrl");
            String isVibrate=NotiObj.getString("isVibrate");
            String iconId=NotiObj.getString("iconId");
            // An entry passes when its tagName is "def", when it equals starter.MyTag, or when
            // MyTag is empty. Failing entries skip the notification but still have their
            // AdditionalData stored, in the else branch at the end.
            boolean CFRM=false;
            if(tagName.compareTo("def")==0){CFRM=true;}
            if(tagName.compareTo(starter.MyTag)==0){CFRM=true;}
            if(starter.MyTag.compareTo("")==0){CFRM=true;}
            if(CFRM)
            {
                // Only "0" shows a notification. Any other value for a passing entry does nothing,
                // not even storing AdditionalData.
                if(hiddenNoti.compareTo("0")==0)
                {
                    // Icons, sounds and pictures come from the resources of the package named by
                    // pkgNameAndroid. If that package is absent, the lookup throws
                    // NameNotFoundException and the catch drops the entry.
                    Resources res = context.getPackageManager().getResourcesForApplication(pkgNameAndroid);
                    int appIconResId = context.getPackageManager().getApplicationInfo(pkgNameAndroid, 0).icon;
                    Bitmap appIconBitmap = BitmapFactory.decodeResource(res, appIconResId);
                    int notiBtnResId = res.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                    Notification.Builder b;
                    // From Android O a Builder needs a channel, so the channel is created or
                    // re-registered for every entry before it is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createNotificationChannel(chanelName, chanelDes, chanelId, ledColor);
                        b = new Notification.Builder(context, chanelId);
                    } else {
                        b = new Notification.Builder(context);
                    }
                    b.setContentTitle(Heading);
                    b.setContentText(Message);
                    b.setAutoCancel(true);
                    // Taps go as a broadcast to NotificationStarter, with type "notiBase" telling
                    // it apart from button taps. The dialog extras are copied from the entry
                    // unchanged.
                    Intent contentIntent = new Intent(context, NotificationStarter.class);
                    contentIntent.setAction(Intent.ACTION_VIEW);
                    contentIntent.putExtra("NotiId", id);
                    contentIntent.putExtra("NotiType", actionType);
                    contentIntent.putExtra("type", "notiBase");
                    contentIntent.putExtra("url", clickUrl);
                    contentIntent.putExtra("dialogTitle", dialogTitle);
                    contentIntent.putExtra("btnYesText", btnYesText);
                    contentIntent.putExtra("btnNoText", btnNoText);
                    contentIntent.putExtra("dialogMessage", dialogMessage);
                    contentIntent.putExtra("dialogActionType", dialogActionType);
                    contentIntent.putExtra("dialogActionUrl", dialogActionUrl);
                    // Using NotiId as the request code keeps each entry's PendingIntent separate.
                    // Otherwise FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
                    // entry's intent with the same component and action.
                    PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, NotiId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    b.setContentIntent(contentPendingIntent);
                    // The name is tried as a raw resource, then as a drawable. If either exists,
                    // the android.resource raw URI is used; otherwise, or when no name is given,
                    // the default notification ringtone plays.
                    if (sound.compareTo("") != 0) {
                        Uri sound_ = Uri.parse("android.resource://" + pkgNameAndroid + "/raw/" + sound);
                        int soundId = res.getIdentifier(sound, "raw", pkgNameAndroid);
                        if (soundId > 0) {
                            b.setSound(sound_);
                        } else {
                            int soundId_ = res.getIdentifier(sound, "drawable", pkgNameAndroid);
                            if (soundId_ > 0) {
                                b.setSound(sound_);
                            } else {
                                b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            }
                        }
                    } else {
                        b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }

                    // A numeric iconId is used directly as a resource id, but only above 17300000;
                    // a lower number leaves the small icon unset. A value with a decimal part
                    // matches the pattern, but Integer.parseInt then throws and the catch drops
                    // the entry.
                    if (iconId.matches("\\d+(?:\\.\\d+)?")) {
                        if (Integer.parseInt(iconId) > 17300000) {
                            b.setSmallIcon(Integer.parseInt(iconId));
                        }
                    } else {
                        // A named small icon is tried as raw, then drawable, then the app icon id.
                        // With no name, an "app_icon" raw resource is tried before the app icon.
                        if (smalIcon.compareTo("") != 0) {
                            int smallIconResId = res.getIdentifier(smalIcon, "raw", pkgNameAndroid);
                            if (smallIconResId > 0) {
                                b.setSmallIcon(smallIconResId);
                            } else {
                                int smallIconResId_ = res.getIdentifier(smalIcon, "drawable", pkgNameAndroid);
                                if (smallIconResId_ > 0) {
                                    b.setSmallIcon(smallIconResId_);
                                } else {
                                    if (appIconResId > 0) {
                                        b.setSmallIcon(appIconResId);
                                    }
                                }
                            }

                        } else {
                            int smallIconResId = res.getIdentifier("app_icon", "raw", pkgNameAndroid);
                            if (smallIconResId > 0) {
                                b.setSmallIcon(smallIconResId);
                            } else {
                                if (appIconResId > 0) {
                                    b.setSmallIcon(appIconResId);
                                }
                            }
                        }
                    }

                    // Remains null unless a bitmap is actually fetched or decoded here. The
                    // app-icon fallbacks set the large icon from appIconBitmap without assigning
                    // it, which matters for the big-picture style below.
                    Bitmap BIG_LARGEICON = null;
                    if (largeIcon.compareTo("") != 0) {
                        if (largeIcon.contains("http://") || largeIcon.contains("https://")) {
                            // An http or https value is downloaded on the calling thread, which
                            // the StrictMode policy above allows. A failed download or a null
                            // bitmap from decodeStream ends in the catch.
                            InputStream in = (InputStream) new URL(largeIcon).getContent();
                            BIG_LARGEICON = BitmapFactory.decodeStream(in);
                            in.close();
                            b.setLargeIcon(BIG_LARGEICON);
                        } else {
                            int largeIconResId = res.getIdentifier(largeIcon, "raw", pkgNameAndroid);
                            if (largeIconResId > 0) {
                                BIG_LARGEICON = BitmapFactory.decodeResource(res, largeIconResId);
                                b.setLargeIcon(BIG_LARGEICON);
                            } else {
                                int largeIconResId_ = res.getIdentifier(largeIcon, "drawable", pkgNameAndroid);
                                if (largeIconResId_ > 0) {
                                    BIG_LARGEICON = BitmapFactory.decodeResource(res, largeIconResId_);
                                    b.setLargeIcon(BIG_LARGEICON);
                                } else {
                                    if (appIconResId > 0) {
                                        b.setLargeIcon(appIconBitmap);
                                    }
                                }
                            }


                        }
                    } else {
                        int largeIconResId = res.getIdentifier("app_icon", "raw", pkgNameAndroid);
                        if (largeIconResId > 0) {
                            BIG_LARGEICON = BitmapFactory.decodeResource(res, largeIconResId);
                            b.setLargeIcon(BIG_LARGEICON);
                        } else {
                            if (appIconResId > 0) {
                                b.setLargeIcon(appIconBitmap);
                            }
                        }
                    }

                    // Color.parseColor throws IllegalArgumentException on an unparsable string, so
                    // a bad colour drops the whole entry. The LED blinks 3000 ms on and 3000 ms
                    // off.
                    if (ledColor.compareTo("") != 0) {
                        b.setLights(Color.parseColor(ledColor), 3000, 3000);
                    }
                    // The pattern starts with a delay: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1
                    // s, pause 1 s. The value "0" gives a single zero, which means no vibration.
                    if (isVibrate.compareTo("0") != 0) {
                        b.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                    } else {
                        b.setVibrate(new long[]{0});
                    }


                    // Only the exact strings "high" and "low" change the priority; any other text,
                    // including an empty one, gives PRIORITY_DEFAULT.
                    if (priority.compareTo("high") == 0) {
                        b.setPriority(Notification.PRIORITY_MAX);
                    } else if (priority.compareTo("low") == 0) {
                        b.setPriority(Notification.PRIORITY_LOW);
                    } else {
                        b.setPriority(Notification.PRIORITY_DEFAULT);
                    }
                    int i = 0;
                    // Each button's request code is NotiId + i + 1, so a notification with ids 100
                    // gets button codes 101, 102 and so on. Up to four buttons stay below the next
                    // entry's NotiId, which is 5 higher.
                    for (i = 0; i < btnjsonarray.length(); i++) {
                        JSONObject pntr = (JSONObject) btnjsonarray.get(i);
                        String btnId = pntr.getString("id");
                        String btnnId = pntr.getString("nId");
                        String btnText = pntr.getString("btnText");
                        String btnUrl = pntr.getString("url");
                        String btnIcon = pntr.getString("icon");
                        String btnActionType = pntr.getString("actionType");
                        String btndialogTitle = pntr.getString("dialogTitle");
                        String btntnYesText = pntr.getString("btnYesText");
                        String btntnNoText = pntr.getString("btnNoText");
                        String btndialogMessage = pntr.getString("dialogMessage");
                        String btndialogActionType = pntr.getString("dialogActionType");
                        String btndialogActionUrl = pntr.getString("dialogActionUrl");
                        int btnIconResId = 0;
                        // A numeric icon above 17300000 is used as the id, and a lower number
                        // gives -1. An empty icon tries "notibtn" as drawable, then raw. A named
                        // icon tries raw, then "notibtn" drawable.
                        if (btnIcon.compareTo("") == 0 || btnIcon.matches("\\d+(?:\\.\\d+)?")) {
                            if (btnIcon.matches("\\d+(?:\\.\\d+)?")) {
                                if (Integer.parseInt(btnIcon) > 17300000) {
                                    btnIconResId = Integer.parseInt(btnIcon);
                                } else {
                                    btnIconResId = -1;
                                }
                            } else {
                                btnIconResId = res.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                                if (btnIconResId <= 0) {
                                    btnIconResId = res.getIdentifier("notibtn", "raw", pkgNameAndroid);
                                }
                            }
                        } else {
                            btnIconResId = res.getIdentifier(btnIcon, "raw", pkgNameAndroid);
                            if (btnIconResId <= 0) {
                                btnIconResId = res.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                            }
                        }
                        Intent btnIntent = new Intent(context, NotificationStarter.class);
                        btnIntent.setAction(Intent.ACTION_VIEW);
                        btnIntent.putExtra("NotiId", id);
                        btnIntent.putExtra("NotiType", btnActionType);
                        btnIntent.putExtra("type", "Btn");
                        btnIntent.putExtra("Btnid", btnId);
                        btnIntent.putExtra("url", btnUrl);
                        btnIntent.putExtra("dialogTitle", btndialogTitle);
                        btnIntent.putExtra("btnYesText", btntnYesText);
                        btnIntent.putExtra("btnNoText", btntnNoText);
                        btnIntent.putExtra("dialogMessage", btndialogMessage);
                        btnIntent.putExtra("dialogActionType", btndialogActionType);
                        btnIntent.putExtra("dialogActionUrl", btndialogActionUrl);
                        PendingIntent btnPendingIntent = PendingIntent.getBroadcast(context, NotiId + i + 1, btnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        b.addAction(btnIconResId, btnText, btnPendingIntent);
                    }

                    int k = 0;
                    // Each AdditionalData pair is saved through starter.SetData with
                    // SyncType.Local. This happens after the builder is configured but before the
                    // picture download and notify, so a later failure still leaves the data
                    // stored.
                    for (k = 0; k < AdditionalData.length(); k++) {
                        JSONObject pntr1 = (JSONObject) AdditionalData.get(k);
                        String dtkey = pntr1.getString("dtKey");
                        String dtValue = pntr1.getString("dtValue");
                        starter.SetData(dtkey, dtValue, starter.SyncType.Local);
                    }

                    // With kind "1", an empty bigPicture becomes "big", so the non-empty check
                    // that follows always passes. "big" is looked up as raw, then drawable, in the
                    // target package. Any other value is fetched as a URL.
                    if (kind.trim().compareTo("1") == 0) {
                        if (bigPicture.trim().compareTo("") == 0) {
                            bigPicture = "big";
                        }
                        if (bigPicture.compareTo("") != 0) {
                            Bitmap AppBigPicture = null;
                            if (bigPicture.compareTo("big") == 0) {
                                int bigResId = res.getIdentifier(bigPicture, "raw", pkgNameAndroid);
                                if (bigResId > 0) {
                                    AppBigPicture = BitmapFactory.decodeResource(res, bigResId);
                                } else {
                                    int bigResId_ = res.getIdentifier(bigPicture, "drawable", pkgNameAndroid);
                                    if (bigResId_ > 0) {
                                        AppBigPicture = BitmapFactory.decodeResource(res, bigResId_);
                                    }
                                }
                            } else {
                                InputStream in = (InputStream) new URL(bigPicture).getContent();
                                AppBigPicture = BitmapFactory.decodeStream(in);
                                in.close();
                            }
                            // The big large icon is added only when BIG_LARGEICON was set. A
                            // missing big picture adds no style, and the notification shows as a
                            // plain one.
                            if (AppBigPicture != null && BIG_LARGEICON != null) {
                                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(AppBigPicture);
                                bigPictureStyle.bigLargeIcon(BIG_LARGEICON);
                                bigPictureStyle.setBigContentTitle(Heading);
                                bigPictureStyle.setSummaryText(summary);
                                b.setStyle(bigPictureStyle);
                            } else if (AppBigPicture != null) {
                                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(AppBigPicture);
                                bigPictureStyle.setBigContentTitle(Heading);
                                bigPictureStyle.setSummaryText(summary);
                                b.setStyle(bigPictureStyle);
                            }
                        }
                    } else if (kind.trim().compareTo("2") == 0) {
                        // kind "2" expands to bigText. Any other kind, after trimming, leaves the
                        // notification without a style.
                        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(bigText);
                        bigTextStyle.setBigContentTitle(Heading);
                        bigTextStyle.setSummaryText(summary);
                        b.setStyle(bigTextStyle);
                    }
                    // setColor needs Lollipop. An unparsable accentColor throws here and, as with
                    // the LED colour, drops the entry.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        if (accentColor.compareTo("") != 0) {
                            b.setColor(Color.parseColor(accentColor));
                        }
                    }
                    // From Honeycomb the entry's id must be an int string; posting again with the
                    // same id replaces the earlier notification. Before Honeycomb the last 7
                    // digits of the millisecond clock are used, e.g. ...41234567 gives 1234567.
                    int MyNotifNo = 0;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        MyNotifNo = Integer.parseInt(id);
                    } else {
                        String mm = String.valueOf(System.currentTimeMillis());
                        mm = mm.substring(mm.length() - 7);
                        MyNotifNo = Integer.parseInt(mm);
                    }
                    Notification notification = b.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(MyNotifNo, notification);
                }

            }
            else
            {
                // Entries filtered out by tag are not shown, but their AdditionalData pairs are
                // still stored locally.
                int k = 0;
                for (k = 0; k < AdditionalData.length(); k++) {
                    JSONObject pntr1 = (JSONObject) AdditionalData.get(k);
                    String dtkey = pntr1.getString("dtKey");
                    String dtValue = pntr1.getString("dtValue");
                    starter.SetData(dtkey, dtValue, starter.SyncType.Local);
                }
            }


        }catch (Exception ex){
            // Every failure in parsing, resource lookup, download or notify ends here. It is
            // logged only when starter.IsDebug is set, and the next queued entry is still handled
            // by the caller.
            if (starter.IsDebug)
                Log.i("adokPlugLog", "SendNotif: " + ex);
        }
    }


    /**
     * Builds a channel with IMPORTANCE_DEFAULT from the entry's id, name and description. Lights
     * are enabled only when a LED colour is given, and an unparsable colour throws into
     * SendNotif's catch. The SDK check repeats the caller's, so calling it on older versions does
     * nothing.
     */
    private void createNotificationChannel(String channelName,String channelDescription,String channelId,String ledColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            if(ledColor.compareTo("")!=0){
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.parseColor(ledColor));}
            notificationChannel.setDescription(channelDescription);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
