/*
 * Shows one alert dialog built entirely from the extras of the launching intent, then closes the
 * activity once the user answers or dismisses it. The title, message and both button labels come
 * from extras. The positive button appends a record to notilog15.arp through starter.readJson and
 * starter.writeJson, then starts an intent picked by the dialogActionType extra, with
 * dialogActionUrl as its target. The negative button appends the same kind of record with a
 * different code. Cancelling only finishes.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAlertActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is rebuilt from getIntent() on every onCreate, so if the activity is
        // recreated with the same intent, the dialog shows again.
        displayAlert(getIntent());
    }

    private void displayAlert(Intent intent) {
        // getExtras() is dereferenced for every value, so the activity must be started with an
        // extras bundle. A key that is absent yields null, and dialogActionType must be present
        // because compareTo is called on it in the click handler.
        final String id = intent.getExtras().getString("NotiId");

        final String PrimeDialogTitle=intent.getExtras().getString("dialogTitle");
        final String PrimeDialogBtnYesText=intent.getExtras().getString("btnYesText");
        final String PrimeDialogBtnNoText=intent.getExtras().getString("btnNoText");
        final String PrimeDialogMessage=intent.getExtras().getString("dialogMessage");
        final String dialogActionTypeId=intent.getExtras().getString("dialogActionType");
        final String dialogActionUrl=intent.getExtras().getString("dialogActionUrl");

        // On Lollipop and later the builder uses the Material alert theme. Older versions get the
        // default dialog theme.
        AlertDialog.Builder builder = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?

                new AlertDialog.Builder(ShowAlertActivity.this,android.R.style.Theme_Material_Dialog_Alert) :
                new AlertDialog.Builder(ShowAlertActivity.this);

        builder.setTitle(PrimeDialogTitle)
                .setMessage(PrimeDialogMessage)
                .setPositiveButton(PrimeDialogBtnYesText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id2) {

                        // One Calendar instant feeds both formats, so the date and the time
                        // describe the same moment. For example, 14:07 gives "1407", and the date
                        // comes out as eight digits, year first.
                        Calendar cal = Calendar.getInstance();
                        String Today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
                        String CurrentTime = new SimpleDateFormat("HHmm", Locale.US).format(cal.getTime());

                        try {
                            // The log is rewritten as a whole: the array is read, one object with
                            // keys "0" to "4" is appended, and the full array is written back. A
                            // JSONException skips the write, but the chosen action below still
                            // runs.
                            JSONArray notilogs =
                                            starter.readJson(starter.FolderPathMe, "notilog15.arp");
                            JSONObject Notis = new JSONObject();
                            Notis.put("0", id);
                            Notis.put("1", "-1");
                            Notis.put("2", Today);
                            Notis.put("3", CurrentTime);
                            // Field "4" is "3" here and "4" in the negative handler. That is the
                            // only difference between the two records.
                            Notis.put("4", "3");
                            notilogs.put(Notis);

                            starter.writeJson(starter.FolderPathMe, "notilog15.arp", notilogs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Action types are compared as strings. "1" restarts the host app through
                        // its own launcher intent. Every intent below gets FLAG_ACTIVITY_NEW_TASK.
                        if(dialogActionTypeId.compareTo("1")==0){
                            Intent i = getPackageManager()
                                    .getLaunchIntentForPackage(getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }else
                        if(dialogActionTypeId.compareTo("4")==0){
                            Intent iactiv=new Intent();
                            // Type "4" treats dialogActionUrl as a class name relative to the
                            // package. For example, package p.q with the value "MainActivity"
                            // targets p.q.MainActivity.
                            iactiv.setComponent(new ComponentName(getPackageName(), getPackageName() + "." +dialogActionUrl));
                            iactiv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(iactiv);
                        }else
                        if(dialogActionTypeId.compareTo("5")==0){
                            // Types "5" and "6" both produce an ACTION_VIEW intent for the parsed
                            // URI. They differ only in whether the data is passed to the
                            // constructor or set afterwards.
                            Uri uri=Uri.parse(dialogActionUrl);
                            Intent iweb=new Intent(Intent.ACTION_VIEW, uri);
                            iweb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(iweb);
                        }else
                        if(dialogActionTypeId.compareTo("6")==0){
                            Intent iweb = new Intent(Intent.ACTION_VIEW);
                            iweb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            iweb.setData(Uri.parse(dialogActionUrl));
                            startActivity(iweb);

                        }else
                        if(dialogActionTypeId.compareTo("9")==0){

                                // Type "9" opens the dialer with the number filled in. ACTION_DIAL
                                // places no call by itself. Uri.fromParts encodes the value as the
                                // scheme-specific part of a tel URI.
                                final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dialogActionUrl, null));

                                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Starting an activity from the application context rather than
                                // the activity needs FLAG_ACTIVITY_NEW_TASK, which is why the flag
                                // is set on the line before.
                                getApplicationContext().startActivity(callIntent);

                        }else
                        if(dialogActionTypeId.compareTo("10")==0){

                            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            smsIntent.setType("vnd.android-dir/mms-sms");

                            // Address and body are joined by "_dot_". Arrays.copyOf pads or
                            // truncates to two elements: "555_dot_hi" gives ["555","hi"], and
                            // "555" gives ["555", null], so the body extra is null.
                            String[] parts = Arrays.copyOf(dialogActionUrl.split("_dot_"), 2);

                            smsIntent.putExtra("address",parts[0]);
                            smsIntent.putExtra("sms_body",parts[1]);

                            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getApplicationContext().startActivity(smsIntent);
                        }else
                        if(dialogActionTypeId.compareTo("11")==0){

                            // This is the same split, padded to three parts: recipient, subject,
                            // text. For example, "a@b_dot_Hi_dot_Body" gives those three strings.
                            // A missing subject or text becomes null.
                            String[] parts = Arrays.copyOf(dialogActionUrl.split("_dot_"), 3);

                            Intent Emailintent = new Intent(Intent.ACTION_SENDTO);
                            Emailintent.setData(Uri.parse("mailto:"));
                            Emailintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Emailintent.putExtra(Intent.EXTRA_EMAIL,new String[]{parts[0]});
                            Emailintent.putExtra(Intent.EXTRA_SUBJECT,parts[1]);
                            Emailintent.putExtra(Intent.EXTRA_TEXT,parts[2]);

                            // The intent is started only when some app resolves a mailto
                            // ACTION_SENDTO. Otherwise the branch does nothing and the activity
                            // still finishes.
                            if (Emailintent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                                getApplicationContext().startActivity(Emailintent);
                            }
                        }
                        else
                        if(dialogActionTypeId.compareTo("7")==0){

                            // Type "7" appends dialogActionUrl to a fixed web prefix and first
                            // limits the intent to one app package with setPackage.
                            Uri uri = Uri.parse("http://instagram.com/_u/" + dialogActionUrl);
                            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                            likeIng.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            likeIng.setPackage("com.instagram.android");
                            try {
                                getApplicationContext().startActivity(likeIng);
                            } catch (ActivityNotFoundException e) {
                                // If that package is not installed, startActivity throws
                                // ActivityNotFoundException. The fallback opens a web URL built
                                // from dialogActionUrl with no package restriction.
                                Intent inst = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://instagram.com/" + dialogActionUrl));
                                inst.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                getApplicationContext().startActivity(inst);
                            }

                        }else
                        {
                            // Any other type, including an unknown value, opens dialogActionUrl as
                            // a plain ACTION_VIEW intent.
                            Intent isuite = new Intent(Intent.ACTION_VIEW);
                            isuite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            isuite.setData(Uri.parse(dialogActionUrl));
                            getApplicationContext().startActivity(isuite);
                        }

                        // The activity closes after the action has been launched, whichever branch
                        // ran.
                        finish();

                    }
                })
                .setNegativeButton(PrimeDialogBtnNoText, new DialogInterface.OnClickListener() {
                    // Logs the decline with the same record layout and launches nothing.
                    public void onClick(DialogInterface dialog, int id2) {

                        Calendar cal = Calendar.getInstance();
                        String Today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
                        String CurrentTime = new SimpleDateFormat("HHmm", Locale.US).format(cal.getTime());

                        try {
                            JSONArray notilogs =
                                    starter.readJson(starter.FolderPathMe, "notilog15.arp");
                            JSONObject Notis = new JSONObject();
                            Notis.put("0", id);
                            Notis.put("1", "-1");
                            Notis.put("2", Today);
                            Notis.put("3", CurrentTime);
                            // The "4" code in field "4" is what tells this record apart from the
                            // positive-button record.
                            Notis.put("4", "4");
                            notilogs.put(Notis);

                            starter.writeJson(starter.FolderPathMe, "notilog15.arp", notilogs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // A cancel, such as the back key, closes the activity without writing any log
                    // record.
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();

    }
}
