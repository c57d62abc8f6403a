/*
 * Handles a tap on a notification or on one of its buttons. It appends a row to notilog15.arp,
 * then opens whatever the NotiType extra selects: the app's own launcher activity, a dialog, a
 * browser, the dialer, an SMS or a mail composer. All input comes from the incoming intent's
 * extras, and url carries the target for most types. Each activity is started with
 * FLAG_ACTIVITY_NEW_TASK because a receiver's context has no activity task.
 */
package arp.com.adok;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        starter.CreateFolders(context);
        // type and NotiType must be present because they are compared directly below. Most
        // branches use url as their target.
        String NotiId = intent.getExtras().getString("NotiId");
        String NotiType = intent.getExtras().getString("NotiType");
        String type = intent.getExtras().getString("type");
        String url = intent.getExtras().getString("url");
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dt=mdformat.format(cal.getTime());
        final SimpleDateFormat mdformat2 = new SimpleDateFormat("HHmm", Locale.US);
        String tm=mdformat2.format(cal.getTime());

        // Log rows share one layout: 0 notification id, 1 button id or -1, 2 date yyyyMMdd, 3 time
        // HHmm, and 4 kind. The kind is 2 for a button here and 1 for the notification body in the
        // else branch.
        if(type.compareTo("Btn")==0)
        {
            String Btnid = intent.getExtras().getString("Btnid");
            intent.getExtras().getString("burl");
            try
            {
                JSONArray jsNotiLog=starter.readJson(starter.FolderPathMe,"notilog15.arp");
                JSONObject obj = new JSONObject();
                obj.put("0", NotiId);
                obj.put("1", Btnid);
                obj.put("2", dt);
                obj.put("3", tm);
                obj.put("4", "2");
                jsNotiLog.put(obj);
                starter.writeJson(starter.FolderPathMe,"notilog15.arp",jsNotiLog);
            }
            catch(JSONException je)
            {
                je.printStackTrace();
            }
        }
        else
        {
            try
            {
                JSONArray jsNotiLog=starter.readJson(starter.FolderPathMe,"notilog15.arp");
                JSONObject obj = new JSONObject();
                obj.put("0", NotiId);
                obj.put("1", "-1");
                obj.put("2", dt);
                obj.put("3", tm);
                obj.put("4", "1");
                jsNotiLog.put(obj);
                starter.writeJson(starter.FolderPathMe,"notilog15.arp",jsNotiLog);
            }
            catch(JSONException je)
            {
                je.printStackTrace();
            }
        }
        // The log row is written before any activity starts, so a launch that fails still leaves
        // the tap recorded.
        if(NotiType.compareTo("1")==0)
        {
            Intent LaunchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(LaunchIntent);
        }
        else
        if(NotiType.compareTo("3")==0)
        {
            // The alert activity receives the dialog texts and the action as extras. type is
            // replaced by 'notiBase' instead of being passed through.
            Intent i = new Intent(context, ShowAlertActivity.class);
            String dialogTitle = intent.getExtras().getString("dialogTitle");
            String btnYesText = intent.getExtras().getString("btnYesText");
            String btnNoText = intent.getExtras().getString("btnNoText");
            String dialogMessage = intent.getExtras().getString("dialogMessage");
            String dialogActionType = intent.getExtras().getString("dialogActionType");
            String dialogActionUrl = intent.getExtras().getString("dialogActionUrl");
            i.putExtra("NotiId", NotiId);
            i.putExtra("NotiType", NotiType);
            i.putExtra("type", "notiBase");
            i.putExtra("url", url);
            i.putExtra("dialogTitle", dialogTitle);
            i.putExtra("btnYesText", btnYesText);
            i.putExtra("btnNoText", btnNoText);
            i.putExtra("dialogMessage", dialogMessage);
            i.putExtra("dialogActionType", dialogActionType);
            i.putExtra("dialogActionUrl", dialogActionUrl);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        else
        if(NotiType.compareTo("4")==0)
        {
            Intent intents = new Intent();
            // url names an activity class inside this app: url 'Shop' in package p starts p.Shop.
            intents.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + "." + url));
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intents);
        }
        else
        if(NotiType.compareTo("5")==0)
        {
            Uri urls = Uri.parse(url);
            Intent intents = new Intent(Intent.ACTION_VIEW, urls);
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intents);
        }
        else
        if(NotiType.compareTo("9")==0)
        {
            // ACTION_DIAL only fills the dialer with url as the number; the user still places the
            // call.
            Intent dialIntent = new Intent(
                    Intent.ACTION_DIAL, Uri.fromParts(
                    "tel", url, null));
            dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialIntent);
        }
        else if (NotiType.compareTo("10")==0) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setType("vnd.android-dir/mms-sms");
            // url holds 'number_dot_body'. copyOf pads to two slots, so '555_dot_hi' gives address
            // 555 and body hi, while '555' alone gives a null body.
            String[] strs = Arrays.copyOf(url.split("_dot_"), 2);
            intent1.putExtra("address", strs[0]);
            intent1.putExtra("sms_body", strs[1]);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
        else
        if (NotiType.compareTo("11") == 0) {
            // url holds 'to_dot_subject_dot_text', padded to three slots, so any missing part
            // becomes a null extra.
            String[] strs = Arrays.copyOf(url.split("_dot_"), 3);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{strs[0]});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, strs[1]);
            emailIntent.putExtra(Intent.EXTRA_TEXT, strs[2]);

            // Verify it resolves
            ComponentName componentName = emailIntent.resolveActivity(context.getPackageManager());

            // Start an activity if it's safe
            if (componentName!= null) {
                context.startActivity(emailIntent);
            }
        }
        else
        if(NotiType.compareTo("7")==0)
        {
            // The _u path together with setPackage targets the installed Instagram app. If that
            // app is absent, startActivity throws ActivityNotFoundException and the profile opens
            // on the web address instead.
            Uri urls = Uri.parse("http://instagram.com/_u/"+url);
            Intent intents = new Intent(Intent.ACTION_VIEW, urls);
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.setPackage("com.instagram.android");
            try {
                context.startActivity(intents);
            } catch (ActivityNotFoundException e) {
                intents = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + url));
                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intents);
            }
        }
        else
        {
            // Any other NotiType, such as 2 or 6, opens url with ACTION_VIEW.
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setData(Uri.parse(url));
            context.startActivity(intent1);
        }
    }
}
