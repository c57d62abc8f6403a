/*
 * Looks up the device's country and city from a public IP-geolocation JSON service in the
 * background and caches them. doInBackground reads the whole response and parses country, city and
 * countryCode. When the country is non-empty it writes country:code:city to cst15.arp under
 * starter.FolderPath. It returns the trimmed response text, or "Exception: " plus the message if
 * the request fails; onPostExecute does nothing with it.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class getCountry extends AsyncTask<String, Void,String> {

    Context AppContext;
    String ServerName="";
    public getCountry(Context context ) {
        ServerName="";
        AppContext=context ;
    }

    @Override
    protected String doInBackground(String... param) {
        StringBuilder sb = null;
        try {

            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            URL url = new URL("http://ip-api.com/json");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Hitting either timeout throws, which turns the result into the "Exception: "
            // message.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            sb = new StringBuilder();

            int HttpResult = conn.getResponseCode();

            // A non-200 status leaves sb empty. Parsing "" then throws a JSONException, which is
            // caught, so nothing is saved and "" is returned.
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()),8192);

                String Inputline;
                while ((Inputline = br.readLine()) != null) {
                    sb.append(Inputline);
                }
                br.close();
            }

            //convert json to arp cuntry format
            if (sb.toString().trim().compareTo("-1")!=0)
            {
                JSONObject jsonObj;
                String countryName="",countryCode="",regName="";
                try {
                    jsonObj = new JSONObject(sb.toString().trim());
                    // Fields are read in order, and a missing one throws, leaving that field and
                    // the later ones empty. If country is present but city is missing, the line is
                    // still written as the country followed by "::".
                    countryName = jsonObj.getString("country");
                    regName = jsonObj.getString("city");
                    countryCode = jsonObj.getString("countryCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //save to file
                if (countryName.compareTo("") != 0) {
                   // For example, country Iran, code IR and city Tehran are stored as
                   // Iran:IR:Tehran.
                   starter.writeFile(starter.FolderPath,"cst15.arp","" + countryName + ":" + countryCode + ":" + regName + "");
                }
            }
            //--------------------
            return sb.toString().trim();
        } catch (Exception e) {
            // Any failure outside the JSON parse, including network errors, ends here and skips
            // saving.
            return "Exception: " + e.getMessage();
        }
    }//---------------------end-doInBackground

    @Override
    protected void onPostExecute(String result) {
    }

    /**
     * Same form-encoding helper as in getAvatarFromServer: keys in keys() order, each key and
     * value UTF-8 encoded, pairs joined with &.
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
