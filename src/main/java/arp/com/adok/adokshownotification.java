/*
 * Drains a queue file of notification entries, posts each one as a system notification, then
 * closes the activity without showing any screen. onCreate prepares folders through starter, reads
 * the file "n" + package name + ".arp" from starter.FolderPathDt, empties it, splits it on "_htg_"
 * and passes each non-empty entry to SendNotif with a request code spaced five apart. SendNotif
 * parses the JSON entry and checks its tag against starter.MyTag. It then builds the notification
 * from resources of the package named in pkgNameAndroid, adds button actions that broadcast to
 * NotificationStarter, and stores AdditionalData pairs through starter.SetData. On Android O and
 * later, createNotificationChannel registers the entry's channel before the builder is created.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity with no layout: its whole work happens in onCreate, which ends with finish().
 */
public class adokshownotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before starter.FolderPathDt is read and before the queue file is read or written.
        starter.CreateFolders(getApplicationContext());
        String JSONPath = starter.FolderPathDt;
        String JSONName = "n" + getApplicationContext().getPackageName() + ".arp";
        String jsonString = starter.readFile(JSONPath, JSONName);
        // The file is emptied right after reading and before any entry is posted, so an entry that
        // fails inside SendNotif is dropped rather than retried on a later launch.
        starter.writeFile(JSONPath, JSONName, "");
        // Entries are joined with "_htg_"; empty pieces, such as the one an empty file or a
        // trailing separator yields, are skipped by the check below.
        String[] NotiJsons = jsonString.split("_htg_");
        // Base for the PendingIntent request codes, in seconds since the epoch.
        long roundTime = System.currentTimeMillis() / 1000L;
        for (int i = 0; i < NotiJsons.length; ++i) {
            String notiJson = NotiJsons[i];
            if (notiJson.compareTo("") != 0) {
                // Raised by 5 before each entry, so with base T three entries get T+5, T+10 and
                // T+15. Buttons use code+1, code+2 and so on, so up to four buttons per entry stay
                // clear of the next entry's codes.
                roundTime += 5;
                SendNotif(notiJson, getApplicationContext(), Integer.parseInt(String.valueOf(roundTime)));
            }
        }
        // Closes the activity once every queued entry has been handled.
        finish();
    }

    /**
     * Builds and posts one notification from a single JSON entry. idOfNotification is used only as
     * the PendingIntent request code. The notification itself is posted under the "id" field. Any
     * exception, including a missing key, ends the method without showing anything; with
     * starter.IsDebug it is logged.
     */
    public void SendNotif(String notiJson, Context context, int idOfNotification) {
        try {
            // Allowing everything on this thread lets the large icon and big picture downloads
            // below run here, on the thread that calls onCreate.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Each key below is read with getString or getJSONArray, which throw when the key is
            // absent. An entry must therefore carry every field, even as an empty string; the
            // small icon key is spelled "smalIcon".
            JSONObject jAdokPushNotification = new JSONObject(notiJson);
            String id = jAdokPushNotification.getString("id");
            String appId = jAdokPushNotification.getString("appId");
            String title = jAdokPushNotification.getString("title");
            String message = jAdokPushNotification.getString("message");
            String url = jAdokPushNotification.getString("url");
            String sound = jAdokPushNotification.getString("sound");
            String smallIcon = jAdokPushNotification.getString("smalIcon");
            String largeIcon = jAdokPushNotification.getString("largeIcon");
            String bigPicture = jAdokPushNotification.getString("bigPicture");
            String ledColor = jAdokPushNotification.getString("ledColor");
            String accentColor = jAdokPushNotification.getString("accentColor");
            String gId = jAdokPushNotification.getString("gId");
            String priority = jAdokPushNotification.getString("priority");
            String kind = jAdokPushNotification.getString("kind");
            String bigtext = jAdokPushNotification.getString("bigText");
            String summary = jAdokPushNotification.getString("summary");
            String pkgNameAndroid = jAdokPushNotification.getString("pkgNameAndroid");
            JSONArray AdditionalData = jAdokPushNotification.getJSONArray("AdditionalData");
            JSONArray buttons = jAdokPushNotification.getJSONArray("btns");
            String actionType = jAdokPushNotification.getString("actionType");
            String tagName = jAdokPushNotification.getString("tagName");
            String hiddenNoti = jAdokPushNotification.getString("hiddenNoti");
            String showTime = jAdokPushNotification.getString("showTime");
            String chanelId = jAdokPushNotification.getString("chanelId");
            String chanelName = jAdokPushNotification.getString("chanelName");
            String chanelDes = jAdokPushNotification.getString("chanelDes");
            String dialogTitle = jAdokPushNotification.getString("dialogTitle");
            String btnYesText = jAdokPushNotification.getString("btnYesText");
            String btnNoText = jAdokPushNotification.getString("btnNoText");
            String dialogMessage = jAdokPushNotification.getString("dialogMessage");
            String dialogActionType = jAdokPushNotification.getString("dialogActionType");
            String dialogActionUrl = jAdokPushNotification.getString("dialogActionUrl");
            String isVibrate = jAdokPushNotification.getString("isVibrate");
            String iconId = jAdokPushNotification.getString("iconId");
            // An entry is handled for display when its tag is "def", when it equals starter.MyTag,
            // or when MyTag is empty; for any other tag only its AdditionalData is stored.
            if (tagName.compareTo("def") == 0 || tagName.compareTo(starter.MyTag) == 0 || starter.MyTag.compareTo("") == 0)
            {
                // Only "0" shows the notification. Any other value skips everything in this
                // branch, including the AdditionalData loop, so such an entry leaves no trace.
                if (hiddenNoti.compareTo("0") == 0) {
                    android.app.Notification.Builder mBuilder = null;
                    // Resources and the app icon come from the package named by pkgNameAndroid; if
                    // that package cannot be found, the exception reaches the catch and nothing is
                    // posted.
                    android.content.res.Resources res = context.getPackageManager().getResourcesForApplication(pkgNameAndroid);
                    int appIcon = context.getPackageManager().getApplicationInfo(pkgNameAndroid, 0).icon;
                    Bitmap ico = BitmapFactory.decodeResource(res, appIcon);
                    int appbtn = res.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                    // From O on, the builder needs a channel id, so the channel is registered
                    // before the builder is created.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        String CHANNEL_ID = chanelId;// The id of the channel.
                        createNotificationChannel(chanelName, chanelDes, CHANNEL_ID, ledColor);
                        mBuilder = new android.app.Notification.Builder(context, CHANNEL_ID);
                    } else {
                        mBuilder = new android.app.Notification.Builder(context);
                    }
                    mBuilder.setContentTitle(title).setContentText(message).setAutoCancel(true);
                    Intent intent;
                    // The body tap goes as a broadcast to NotificationStarter, with type
                    // "notiBase" and the entry's dialog fields as extras.
                    intent = new Intent(context, NotificationStarter.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("NotiId", id);
                    intent.putExtra("NotiType", actionType);
                    intent.putExtra("type", "notiBase");
                    intent.putExtra("url", url);
                    intent.putExtra("dialogTitle", dialogTitle);
                    intent.putExtra("btnYesText", btnYesText);
                    intent.putExtra("btnNoText", btnNoText);
                    intent.putExtra("dialogMessage", dialogMessage);
                    intent.putExtra("dialogActionType", dialogActionType);
                    intent.putExtra("dialogActionUrl", dialogActionUrl);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same request code and an equal intent, which is why each entry gets its
                    // own code in onCreate.
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, idOfNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pIntent);
                    // Lookup order: a raw resource with this name, then a drawable with it, else
                    // the default notification sound. When either resource is found, the same
                    // android.resource URI with the /raw/ path is set.
                    if (sound.compareTo("") != 0) {
                        Uri soundUri = Uri.parse("android.resource://" + pkgNameAndroid + "/raw/" + sound);
                        int soundInt = res.getIdentifier(sound, "raw", pkgNameAndroid);
                        if (soundInt > 0) {
                            mBuilder.setSound(soundUri);
                        } else {
                            soundInt = res.getIdentifier(sound, "drawable", pkgNameAndroid);
                            if (soundInt > 0) {
                                mBuilder.setSound(soundUri);
                            } else {
                                mBuilder.setSound(RingtoneManager
                                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            }
                        }

                    } else {
                        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }

                    // A numeric iconId is used directly as the small icon only when above
                    // 17300000: "17301659" is used, while "100" leaves the small icon unset by
                    // this branch.
                    if (iconId.matches("\\d+(?:\\.\\d+)?")) {
                        if (Integer.parseInt(iconId) > 17300000)
                            mBuilder.setSmallIcon(Integer.parseInt(iconId));

                    } else {
                        // A named small icon is looked up in raw, then drawable, falling back to
                        // the package's app icon.
                        if (smallIcon.compareTo("") != 0) {
                            int smallIconInt = res.getIdentifier(smallIcon, "raw", pkgNameAndroid);
                            if (smallIconInt > 0)
                                mBuilder.setSmallIcon(smallIconInt);
                            else {
                                smallIconInt = res.getIdentifier(smallIcon, "drawable", pkgNameAndroid);
                                if (smallIconInt > 0)
                                    mBuilder.setSmallIcon(smallIconInt);
                                else {
                                    if (appIcon > 0)
                                        mBuilder.setSmallIcon(appIcon);
                                }
                            }
                        } else {
                            // With no small icon given, a raw resource named "app_icon" is tried
                            // before the app icon.
                            int smallIconInt = res.getIdentifier("app_icon", "raw", pkgNameAndroid);
                            if (smallIconInt > 0)
                                mBuilder.setSmallIcon(smallIconInt);
                            else {
                                if (appIcon > 0)
                                    mBuilder.setSmallIcon(appIcon);
                            }
                        }
                    }
                    // Kept for the big picture style below. It stays null when the fallback bitmap
                    // ico is used, so BigPictureStyle is then built without bigLargeIcon.
                    Bitmap largeIconBitmap = null;
                    if (largeIcon.compareTo("") != 0) {
                        if (largeIcon.contains("http://") || largeIcon.contains("https://")) {
                            InputStream content = (InputStream) new URL(largeIcon).getContent();
                            largeIconBitmap = BitmapFactory.decodeStream(content);
                            content.close();
                            mBuilder.setLargeIcon(largeIconBitmap);
                        } else {
                            int largeIconInt = res.getIdentifier(largeIcon, "raw", pkgNameAndroid);
                            if (largeIconInt > 0) {
                                largeIconBitmap = BitmapFactory.decodeResource(res, largeIconInt);
                                mBuilder.setLargeIcon(largeIconBitmap);
                            } else {
                                largeIconInt = res.getIdentifier(largeIcon, "drawable", pkgNameAndroid);
                                if (largeIconInt > 0) {
                                    largeIconBitmap = BitmapFactory
                                            .decodeResource(res, largeIconInt);
                                    mBuilder.setLargeIcon(largeIconBitmap);
                                } else {
                                    if (appIcon > 0)
                                        mBuilder.setLargeIcon(ico);
                                }
                            }
                        }
                    } else {
                        // With no large icon given, a raw "app_icon" is tried before the app icon
                        // bitmap.
                        int largeIconInt = res.getIdentifier("app_icon", "raw", pkgNameAndroid);
                        if (largeIconInt > 0) {
                            largeIconBitmap = BitmapFactory.decodeResource(res, largeIconInt);
                            mBuilder.setLargeIcon(largeIconBitmap);
                        } else {
                            if (appIcon > 0)
                                mBuilder.setLargeIcon(ico);
                        }
                    }

                    // Color.parseColor throws IllegalArgumentException on a malformed value, which
                    // ends the method before notify. The light pattern is 3000 ms on, 3000 ms off.
                    if (ledColor.compareTo("") != 0) {
                        mBuilder.setLights(Color.parseColor(ledColor), 3000, 3000);
                    }
                    // Any value other than "0" vibrates: wait 1000 ms, then on 1000, off 1000, on
                    // 1000, off 1000. The single 0 gives a pattern with no vibration segments.
                    if (isVibrate.compareTo("0") != 0) {
                        mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                    } else {
                        mBuilder.setVibrate(new long[]{0});
                    }
                    // Only "high" and "low" are matched; any other value, including an empty one,
                    // gives the default priority.
                    if (priority.compareTo("high") == 0) {
                        mBuilder.setPriority(android.app.Notification.PRIORITY_MAX);
                    } else if (priority.compareTo("low") == 0) {
                        mBuilder.setPriority(android.app.Notification.PRIORITY_LOW);
                    } else {
                        mBuilder.setPriority(android.app.Notification.PRIORITY_DEFAULT);
                    }
                    // index starts at 1, so button request codes never equal the tap intent's
                    // code: with base 1000, two buttons get 1001 and 1002. index2 walks the array.
                    int index = 1, index2 = 0;
                    while (index2 < buttons.length()) {
                        JSONObject button = (JSONObject) buttons.get(index2);
                        String btnid = button.getString("id");
                        String nId = button.getString("nId");
                        String btnText = button.getString("btnText");
                        String urlbtn = button.getString("url");
                        String icon = button.getString("icon");
                        String actionTypestr = button.getString("actionType");
                        String dialogTitleStr = button.getString("dialogTitle");
                        String btnYesTextStr = button.getString("btnYesText");
                        String btnNoTextStr = button.getString("btnNoText");
                        String dialogMessageStr = button.getString("dialogMessage");
                        String dialogActionTypeStr = button.getString("dialogActionType");
                        String dialogActionUrlstr = button.getString("dialogActionUrl");
                        int buttonIcon = 0;

                        // Icon rules: empty means a "notibtn" drawable, then a raw one; numeric
                        // above 17300000 is used as is, and numeric at or below gives -1; any
                        // other name is tried in raw, then "notibtn" as a drawable. A failed
                        // lookup leaves 0.
                        if (icon.compareTo("") == 0 || icon.matches("\\d+(?:\\.\\d+)?")) {
                            if (icon.matches("\\d+(?:\\.\\d+)?")) {
                                if (Integer.parseInt(icon) > 17300000)
                                    buttonIcon = Integer.parseInt(icon);
                                else
                                    buttonIcon = -1;
                            } else {
                                buttonIcon = res.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                                if (buttonIcon <= 0)
                                    buttonIcon = res.getIdentifier("notibtn", "raw", pkgNameAndroid);
                            }
                        } else {
                            buttonIcon = res.getIdentifier(icon, "raw", pkgNameAndroid);
                            if (buttonIcon <= 0)
                                buttonIcon = res.getIdentifier("notibtn", "drawable", pkgNameAndroid);
                        }
                        Intent intentbutton;
                        intentbutton = new Intent(context, NotificationStarter.class);
                        intentbutton.setAction(Intent.ACTION_VIEW);
                        intentbutton.putExtra("NotiId", id);
                        intentbutton.putExtra("NotiType", actionTypestr);
                        // The "Btn" type and Btnid let the receiver tell a button tap from a body
                        // tap ("notiBase").
                        intentbutton.putExtra("type", "Btn");
                        intentbutton.putExtra("Btnid", btnid);
                        intentbutton.putExtra("url", urlbtn);
                        intentbutton.putExtra("dialogTitle", dialogTitleStr);
                        intentbutton.putExtra("btnYesText", btnYesTextStr);
                        intentbutton.putExtra("btnNoText", btnNoTextStr);
                        intentbutton.putExtra("dialogMessage", dialogMessageStr);
                        intentbutton.putExtra("dialogActionType", dialogActionTypeStr);
                        intentbutton.putExtra("dialogActionUrl", dialogActionUrlstr);

                        PendingIntent pIntentbutton = PendingIntent.getBroadcast(context, idOfNotification + index, intentbutton, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.addAction(buttonIcon, btnText, pIntentbutton);
                        index++;
                        index2++;
                    }
                    // The pairs are saved after the builder is set up but before the style, color
                    // and id steps. A later failure, such as a non-numeric id, still leaves the
                    // data stored.
                    int indexData = 0;
                    while (indexData < AdditionalData.length()) {
                        JSONObject Data = (JSONObject) AdditionalData.get(indexData);
                        String key = Data.getString("dtKey");
                        String value = Data.getString("dtValue");
                        starter.SetData(key, value, starter.SyncType.Local);
                        indexData++;
                    }

                    // kind "1" selects a big picture style and "2" a big text style; any other
                    // value keeps the plain layout.
                    if (kind.trim().compareTo("1") == 0) {
                        // An empty bigPicture becomes "big", so the check below always passes and
                        // a resource named "big" is looked up.
                        if (bigPicture.trim().compareTo("") == 0) {
                            bigPicture = "big";
                        }
                        Bitmap bigPictureBitmap = null;
                        if (bigPicture.compareTo("") != 0) {
                            // The literal "big" names a bundled raw or drawable resource; every
                            // other value is treated as a URL and downloaded without checking its
                            // scheme.
                            if (bigPicture.compareTo("big") == 0) {
                                int bigPictureInt = res.getIdentifier(bigPicture, "raw", pkgNameAndroid);
                                if (bigPictureInt > 0) {
                                    bigPictureBitmap = BitmapFactory
                                            .decodeResource(res, bigPictureInt);
                                } else {
                                    bigPictureInt = res.getIdentifier(bigPicture, "drawable", pkgNameAndroid);
                                    if (bigPictureInt > 0) {
                                        bigPictureBitmap = BitmapFactory
                                                .decodeResource(res, bigPictureInt);
                                    }
                                }

                            } else {
                                InputStream content = (InputStream) new URL(bigPicture).getContent();
                                bigPictureBitmap = BitmapFactory.decodeStream(content);
                                content.close();
                            }
                            // A style is set only when a picture was decoded; if neither resource
                            // nor download produced one, the notification keeps the plain layout.
                            if (bigPictureBitmap != null && largeIconBitmap != null)
                                mBuilder.setStyle(new Notification.BigPictureStyle()
                                        .bigPicture(bigPictureBitmap)
                                        .bigLargeIcon(largeIconBitmap)
                                        .setBigContentTitle(title)
                                        .setSummaryText(summary));
                            else if (bigPictureBitmap != null)
                                mBuilder.setStyle(new Notification.BigPictureStyle()
                                        .bigPicture(bigPictureBitmap)
                                        .setBigContentTitle(title)
                                        .setSummaryText(summary));
                        }
                    } else if (kind.trim().compareTo("2") == 0) {
                        mBuilder.setStyle(new Notification.BigTextStyle()
                                .bigText(bigtext)
                                .setBigContentTitle(title)
                                .setSummaryText(summary));
                    }
                    // setColor exists from Lollipop on; an empty accentColor leaves the system
                    // color.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && accentColor.compareTo("") != 0) {
                        mBuilder.setColor(Color.parseColor(accentColor));
                    }
                    // The entry's "id" is the notification id, so a later entry with the same id
                    // replaces this one on screen. A non-numeric id throws here, after the data
                    // has already been saved.
                    int mNotificationId = Integer.parseInt(id);
                    Notification notification = mBuilder.build();
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(mNotificationId, notification);
                }
            }
            else
            {
                // Notification is for another tag: only store its additional data
                int indexData = 0;
                // Same storage as in the shown branch, here the only effect of the entry.
                while (indexData < AdditionalData.length()) {
                    JSONObject Data = (JSONObject) AdditionalData.get(indexData);
                    String key = Data.getString("dtKey");
                    String value = Data.getString("dtValue");
                    starter.SetData(key, value, starter.SyncType.Local);
                    indexData++;
                }
            }
        } catch (Exception e) {
            // Failures are silent unless starter.IsDebug is set, and then they go only to the log
            // under "adokPlugLog".
            if (starter.IsDebug)
                Log.i("adokPlugLog", "SendNotif: " + e);
        }
    }

    /**
     * Called for every displayed entry on O and later. With a channel id that already exists, the
     * system keeps that channel's importance and light settings, so a changed ledColor does not
     * take effect for it.
     */
    private void createNotificationChannel(String name, String description, String CHANNEL_ID, String ledColor) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (ledColor.compareTo("") != 0) {
                channel.enableLights(true);
                channel.setLightColor(Color.parseColor(ledColor));
            }
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
