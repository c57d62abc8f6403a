/*
 * Posts the api key to a fixed endpoint and reads back the server name, server IP and app id. It
 * keeps them in starter's static fields and in files under starter's folders, and starts the
 * HandleUser service when no usable player id is stored. doInBackground does all of this on the
 * AsyncTask worker thread, and getPostDataString builds its form-encoded body. Every exception is
 * printed and swallowed and the task always returns null, so callers see the outcome only through
 * starter's fields and the written files.
 */
package arp.com.adok;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerName extends AsyncTask<String, Void, String> {
    /**
     * Used for the package name and to start HandleUser, so it must be non-null whenever the
     * server answers 200.
     */
    Context AppContext=null;
    public GetServerName(Context c) {
        AppContext=c;
    }
    @Override
    protected String doInBackground(String... args) {
        try {
            URL url = new URL("http://www.adsprovider.example/GamesData/ADok/v1.3/getServer.php");
            JSONObject postDataParams = new JSONObject();
            // starter.apiKey must be set before the task runs; it is the only request value that
            // is not fixed.
            postDataParams.put("apiKey", starter.apiKey);
            postDataParams.put("id", "0");
            postDataParams.put("pc", "spc");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 15 seconds, and the IOException this raises
            // ends the task through the catch below.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            // Any code other than 200 skips the whole block, leaving starter's fields and the
            // files as they were.
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                // The break keeps only the first line, so the JSON reply must fit on one line or
                // parsing the fragment throws JSONException.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    break;
                }
                br.close();

                JSONObject json1 = new JSONObject(sb.toString().trim());
                // getString throws on a missing key and the fields are set in order: if "serverip"
                // is absent, ServerName is already updated but ServerIP, appId and every file
                // write are skipped.
                starter.ServerName =json1.getString("Server");
                starter.ServerIP = json1.getString("serverip");
                starter.appId =json1.getString("appId");

                starter.writeFile(starter.FolderPathDt, "sip15.arp",starter.ServerIP);
                starter.writeFile(starter.FolderPathDt, "lstserv15.arp",starter.ServerName);
                starter.writeFile(starter.FolderPathMe, "apid15.arp",starter.appId);
                boolean needService = false;
                // GetVideoAsync reads this file back as its apiKey, so the file name must stay the
                // package name plus ".arp".
                starter.writeFile(starter.FolderPathDt, AppContext.getPackageName() + ".arp", starter.apiKey);
                String TmpData = starter.readFile(starter.FolderPathDt, "pid15.arp");
                // an empty player id fails to parse and "-1" is no player either: both trigger user registration
                if (TmpData.compareTo("") == 0 ||TmpData.compareTo("-1") == 0) {
                    try
                    {
                        // "-1" parses and sets the flag here, while "" throws and sets it in the
                        // catch, so both accepted values end with needService true.
                        int intValue = Integer.parseInt(TmpData);
                        TmpData = String.valueOf(intValue);
                        needService = true;
                    }
                    catch (Exception ex) {
                        needService=true;}
                }
                TmpData = starter.readFile(starter.FolderPathDt, "nm15.arp");
                if (TmpData.compareTo("") != 0 && TmpData.compareTo("-1") != 0) {}
                TmpData = starter.readFile(starter.FolderPathDt, "em15.arp");
                if (TmpData.compareTo("") != 0 && TmpData.compareTo("-1") != 0) {}
                TmpData = starter.readFile(starter.FolderPathDt, "ph15.arp");
                if (TmpData.compareTo("") != 0 && TmpData.compareTo("-1") != 0) {}
                TmpData = starter.readFile(starter.FolderPathDt, "ac15.arp");
                if (TmpData.compareTo("") != 0 && TmpData.compareTo("-1") != 0) {}
                TmpData = starter.readFile(starter.FolderPathDt, "md15.arp");
                if (TmpData.compareTo("") != 0 && TmpData.compareTo("-1") != 0) {}
                if(needService) {
                    // HandleUser registers the device and writes pid15.arp; once that file holds a
                    // real id, later runs no longer start the service.
                    AppContext.startService(new Intent(AppContext.getApplicationContext(), HandleUser.class));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Joins each key and value as key=value with "&", both URL-encoded as UTF-8 in JSONObject key
     * order. For example, {"apiKey":"a b","id":"0"} gives "apiKey=a+b&id=0", and an empty object
     * gives "".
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
