/*
 * Uploads a batch of strings on a worker thread and reports the outcome as a string.
 * doInBackground reads the host and the player identity from the encrypted .arp files and puts
 * each parameter under d0, d1, ... next to those fields. It POSTs them form-encoded and returns
 * the trimmed first line of the answer, with every failure turned into "-1". onPostExecute treats
 * anything but "1" as a failed upload and, for six or more parameters, merges the sent logs back
 * into their files so the next run sends them again.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendDataToServer extends AsyncTask<String, Void, String> {

    Context AppContext;
    String[] logs;   // what SyncWebJS / SyncWeb read and emptied: put back when the upload fails

    public SendDataToServer(Context mContext) {
        this.AppContext = mContext;
    }

    @Override
    protected String doInBackground(String... params) {
        // Kept for onPostExecute, which gets only the result string.
        logs = params;
        try {
            // StrictMode exists from API 9, hence the FROYO check; permitAll lifts any thread
            // policy on this worker thread before the network calls.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Offline, no host, a bad status, an empty answer and any exception all give "-1", and
            // onPostExecute restores the logs for each of them.
            if (!starter.isInternetAvailable(AppContext))
                return "-1";

            String server = starter.readFile(starter.FolderPathDt, "lstserv15.arp").trim();
            // readFile gives "" for a missing or unreadable file, so an empty host means none is
            // stored yet.
            if (server.compareTo("") == 0)
                return "-1";

            String playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
            JSONObject requestData = new JSONObject();
            // The file named after the package is the one writeIdFile fills with the API key.
            requestData.put("apikey", starter.readFile(starter.FolderPathDt, AppContext.getPackageName() + ".arp"));
            requestData.put("appId", starter.readFile(starter.FolderPathMe, "apid15.arp"));
            requestData.put("pkgName", AppContext.getPackageName());
            requestData.put("playerId", playerId);
            requestData.put("imei", starter.GetDeviceId(AppContext));
            // Keys follow position, so a null parameter still takes its slot as "": six parameters
            // give d0 to d5.
            for (int i = 0; params != null && i < params.length; i++)
                requestData.put("d" + i, params[i] == null ? "" : params[i]);
            requestData.put("md", starter.md5("dtSend" + playerId + "**"));

            URL url = new URL("http://" + server + "/GamesData/ADok/v1.3/SendData.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(requestData));
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "-1";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Only the first line counts; trimming lets a trailing newline or space still match
            // the "1" check.
            String line = br.readLine();
            br.close();
            return line == null ? "-1" : line.trim();
        } catch (Exception ex) {
            if (starter.IsDebug)
                Log.i("adokPlugLog", "SendDataToServer: " + ex.getMessage());
            return "-1";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Fewer than six parameters means this was no log upload, so nothing is restored.
        if (result.compareTo("1") == 0 || logs == null || logs.length < 6)
            return;
        putBack(starter.FolderPathDt, "vidadv15.arp", logs[0], true);
        putBack(starter.FolderPathDt, "vidadvi15.arp", logs[1], true);
        putBack(starter.FolderPathDt, "notiDlv15.arp", logs[2], false);
        putBack(starter.FolderPathMe, "tmn15.arp", logs[3], false);
        putBack(starter.FolderPathMe, "notilog15.arp", logs[5], false);
    }

    /** Puts the sent entries back in front of those logged since; inV: the file holds {"v":[...]}. */
    private static void putBack(String folder, String file, String sent, boolean inV) {
        try {
            // The sent text is either wrapped as {"v":[...]} or a bare array, and the first
            // character decides which.
            JSONArray all = sent.startsWith("{") ? new JSONObject(sent).getJSONArray("v") : new JSONArray(sent);
            String now = starter.readFile(folder, file);
            // Entries logged after the read go behind the sent ones, keeping the file oldest
            // first: sent [a,b] and now [c] give [a,b,c].
            JSONArray since = now.isEmpty() ? new JSONArray() : inV ? new JSONObject(now).getJSONArray("v") : new JSONArray(now);
            for (int i = 0; i < since.length(); i++)
                all.put(since.get(i));
            starter.writeFile(folder, file, inV ? new JSONObject().put("v", all).toString() : all.toString());
        } catch (Exception e) {
            // nothing was sent in this field, or it is no log
        }
    }

    /**
     * Joins the pairs in the object's key order as k=v&k=v, URL-encoding both sides in UTF-8, so
     * {"a":"x y"} gives a=x+y; non-string values go through toString.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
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
