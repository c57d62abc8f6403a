/*
 * Downloads the current player's avatar in the background and saves it locally. doInBackground
 * first settles which server host to use. A non-empty ServerName field is saved to lstserv15.arp
 * when it differs from the stored host; otherwise the stored host is used. It then fetches the
 * JPEG named after the id in pid15.arp and, if the body decodes as a bitmap, re-encodes it into
 * the avtr file under starter.FolderPathDt. Every exception is caught and printed, and the task
 * returns null.
 */
package arp.com.adok;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class getAvatarFromServer extends AsyncTask<String, Void, String> {

    Context AppContext;
    /**
     * Empty by default. A non-empty value set before execute overrides the saved host and replaces
     * it on disk.
     */
    String  ServerName="";
    public getAvatarFromServer(Context context ) {
        AppContext=context ;
    }

    @Override
    protected String doInBackground(String... param) {

        try {
            // Lifts StrictMode thread restrictions for the thread running this task on API levels
            // above FROYO.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            //کریت کردن فولدر ها
            starter.CreateFolders(AppContext);
            //خواندن آخرین ساب دامنه ذخیره شده
            String LastServerName=starter.readFile(starter.FolderPathDt,"lstserv15.arp");

            //تنظیم ساب دامنه مورد استفاده توسط اپ
            if (ServerName.compareTo("") != 0)
            {
                // Rewrites the saved host only when it actually changed.
                if (ServerName.compareTo(LastServerName) != 0)// اگر سابدامنه تغییر کرده بود
                {
                    starter.writeFile(starter.FolderPathDt, "lstserv15.arp", ServerName);
                }
            } else {
                // With no host given, falls back to the saved one; if that is empty too, nothing
                // is downloaded.
                if (LastServerName.compareTo("") != 0)
                {
                    ServerName = LastServerName;
                }
            }
            //==============================================================================================
            if (ServerName.compareTo("")!=0)
            {
                String pid=starter.readFile(starter.FolderPathDt,"pid15.arp");

                // Requests the file <pid>.jpg under the GamesData/ADok/avatars path on the chosen
                // host, over plain HTTP.
                URL url = new URL("http://"+ServerName+"/GamesData/ADok/avatars/"+pid+".jpg");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.connect();
                // Any status other than 200 leaves the previously saved avatar untouched.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream input = connection.getInputStream();
                    // A body that does not decode as an image gives null, and nothing is written.
                    Bitmap myBitmap = input == null ? null : BitmapFactory.decodeStream(input);
                    if (myBitmap!=null) {
                        starter.CheckDirectoryExist(starter.FolderPathDt);
                        File file = new File(starter.FolderPathDt, "avtr");
                        FileOutputStream out = new FileOutputStream(file);
                        // Re-encoding at quality 100 means the saved file is always a JPEG, even
                        // if the server sent another format BitmapFactory can read.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    }
                }
                connection.disconnect();
            }
            //==============================================================================================
        }
        catch(MalformedURLException e) {e.printStackTrace();}
        catch(UnsupportedEncodingException e) {e.printStackTrace();}
        catch(ProtocolException e) { e.printStackTrace(); }
        catch(IOException  e)  { e.printStackTrace(); }
        catch(Exception ex) { ex.printStackTrace(); }
        return null;
    }//---------------------end-doInBackground

    /**
     * Builds a form-encoded string from a JSONObject in the order keys() yields, UTF-8 encoding
     * each key and value. For example {a:"x y", b:1} gives a=x+y&b=1.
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
