/*
 * Uploads stored crash records in the background. doInBackground finds the log folder and reads
 * the error list in Log15.arp. For each error it reads the occurrence dates and times from that
 * error's own <id>.arp file. Errors that have occurrences are posted as a form-encoded HTTP POST,
 * together with device and player details. A reply of '1' empties every occurrence file, so the
 * same occurrences are not sent twice; the returned string is only logged in onPostExecute.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendCrashReport extends AsyncTask<String, Void, String> {

    Context AppContext;

    /**
     * Host name that goes in front of the CrashReport.php path in the upload URL.
     */
    String ServerName="";

    public SendCrashReport(String _ServerName,Context mContext)
    {
        this.AppContext=mContext;
        this.ServerName=_ServerName;
    }

    @Override
    protected String doInBackground(String... params) {
        try
        {
            // '-1' is returned whenever there is nothing to send: no connection, a folder that did
            // not exist, an empty error list, or no error with occurrences.
            String str="-1";
            if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.FROYO)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            if(!starter.isInternetAvailable(AppContext))
                return "-1";

            String dataPath;
            // The log root is external storage when starter.CheckFileAccessPermission allows it,
            // otherwise the app's files directory. Logs sit under ADoK/log/<package> there.
            if(starter.CheckFileAccessPermission(AppContext))
                dataPath=Environment.getExternalStorageDirectory().getPath();
            else
                dataPath=AppContext.getFilesDir().getPath();
            String FolderPath = dataPath+File.separator+"ADoK"+File.separator+"log"+File.separator+AppContext.getPackageName();
            File dir = new File(FolderPath);
            // A folder that did not exist yet cannot hold logs, so it is created and the call ends
            // with '-1'.
            if (!dir.exists()) {
                dir.mkdirs();
                return str;
            }

            JSONArray logEntries=starter.readJson(FolderPath,"Log15.arp");
            if (logEntries.length() <= 0)
                return str;

            JSONArray err=new JSONArray();
            for (int i = 0; i < logEntries.length(); i++)
            {
                JSONObject logEntry = logEntries.getJSONObject(i);
                // Log15.arp rows use keys 0 to 5: numeric error id, adok version, app version
                // name, app version code, message and stack trace. A non-numeric id throws, and
                // the call ends in the catch.
                Long errorId = Long.parseLong(logEntry.get("0").toString().trim());
                String adokVer = logEntry.get("1").toString().trim();
                String appVer = logEntry.get("2").toString().trim();
                String appVerCode = logEntry.get("3").toString().trim();
                String message = logEntry.get("4").toString().trim();
                String stackTrace = logEntry.get("5").toString().trim();

                // Occurrence rows keep the date at key 1 and the time at key 2. They are resent as
                // {0: date, 1: time} under s.
                JSONArray occurrences=starter.readJson(FolderPath,errorId+".arp");
                if (occurrences.length() > 0)
                {
                    JSONArray v=new JSONArray();
                    for (int j = 0; j < occurrences.length(); j++)
                    {
                        JSONObject occurrence = occurrences.getJSONObject(j);
                        String date = occurrence.get("1").toString().trim();
                        String time = occurrence.get("2").toString().trim();
                        JSONObject o = new JSONObject();
                        o.put("0", date);
                        o.put("1", time);
                        v.put(o);
                    }
                    // Each sent error keeps keys 0 to 5 as in the log, and key 6 holds {s:
                    // [occurrences]}.
                    JSONObject obj = new JSONObject();
                    obj.put("s", v);
                    JSONObject d=new JSONObject();
                    d.put("0", errorId);
                    d.put("1", adokVer);
                    d.put("2", appVer);
                    d.put("3", appVerCode);
                    d.put("4", message);
                    d.put("5", stackTrace);
                    d.put("6", obj);
                    err.put(d);
                }
                else // occurrences are emptied only once the server has taken them (below)
                    starter.writeFile(FolderPath,errorId+".arp","");
            }


            // Only errors with at least one occurrence reach err; when none do, nothing is sent.
            if(err.length()>0)
            {
                JSONObject requestData = new JSONObject();

                String playerId=starter.readFile(starter.FolderPathDt,"pid15.arp");
                starter.MyTag=starter.readFile(starter.FolderPathMe,"mtg15.arp");
                starter.GetDeviceId(AppContext);
                starter.appId=starter.readFile(starter.FolderPathMe,"apid15.arp");
                String brand = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                String model = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
                TelephonyManager manager = (TelephonyManager)AppContext.getSystemService(Context.TELEPHONY_SERVICE);
                String netWrk=manager.getNetworkOperatorName();
                String sim=manager.getSimOperatorName();
                String dVersion= Build.VERSION.RELEASE;
                String dAndVersion = Build.VERSION.CODENAME;
                String dSDKVersion = String.valueOf(Build.VERSION.SDK_INT);
                JSONObject dobj = new JSONObject();
                dobj.put("v", err);
                if(starter.IsDebug)
                    Log.i("adokPlugLog", "jesRes: " + err.toString());

                requestData.put("appId", starter.appId);
                requestData.put("playerId", playerId);
                requestData.put("brand", brand);
                requestData.put("model", model);
                requestData.put("NetworkOperatorName", netWrk);
                requestData.put("SimOperatorName", sim);
                requestData.put("DeviceSoftwareVersion", dVersion);
                requestData.put("sdkver", dSDKVersion);
                requestData.put("codeName", dAndVersion);
                requestData.put("err", dobj);
                // md is the starter.md5 result for playerId placed between a fixed prefix and a
                // fixed suffix.
                requestData.put("md", starter.md5("dtSend" + playerId + "**"));

                if(starter.IsDebug)
                    Log.i("adokPlugLog", "doInBackground: jresDt: " + dobj.toString());

                URL url = new URL("http://"+ServerName+"/GamesData/ADok/v1.3/CrashReport.php");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each wait at most 15 seconds. A timeout surfaces as an
                // exception and is returned as 'Exception: ...'.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The whole request becomes one form body. err and its nested objects travel as
                // JSON text inside a single field.
                writer.write(getPostDataString(requestData));

                writer.flush();
                writer.close();
                os.close();
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer response = new StringBuffer("");
                    // Only the first line of the reply is read, and '1' there is taken as
                    // acceptance.
                    String line = br.readLine();
                    if(line != null) {
                        response.append(line);
                    }
                    br.close();

                    if(starter.IsDebug)
                        Log.i("adokPlugLog", "Send Crash Report Result "+response.toString().trim());

                    if(response.toString().trim().compareTo("1")==0)
                    {
                        // Clears the occurrence file of every entry in Log15.arp, not only of
                        // those that were sent. Log15.arp itself is left unchanged.
                        for (int i = 0; i < logEntries.length(); i++)
                        {
                            starter.writeFile(FolderPath,Long.parseLong(logEntries.getJSONObject(i).get("0").toString().trim())+".arp","");
                        }
                    }

                    str=response.toString();
                }
                else {
                    // Any status other than 200 gives 'notOk' and leaves all occurrence files in
                    // place for a later try.
                    str="notOk";
                }
            }
            else
                return str;

            return str;
        }
        catch(Exception ex)
        {
            if(starter.IsDebug)
                Log.i("adokPlugLog", "doInBackground: "+ex.getMessage());
            return "Exception: " + ex.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if(starter.IsDebug)
            Log.i("adokPlugLog", "onPostExecute: "+result);
    }

    /**
     * Joins each pair as key=value separated by '&', both URL-encoded as UTF-8, in the object's
     * key order. Nested values are encoded from their toString. For example, appId 'a b' gives
     * 'appId=a+b'.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
}
