/*
 * Asks the ad server for one video campaign, then caches the campaign's fields and images and
 * downloads its video under starter.FolderPathCh. A timestamp in dling15.arp marks the work as
 * running and onPostExecute clears it. The server is contacted only when GetServerName has stored
 * a server name and lv15.arp is empty or "0". A campaign is accepted only if its folder resolves
 * inside the cache folder, and its id is then written to lv15.arp, which stops further requests
 * until that file holds "0" again. doInBackground returns the first response line, or "-1" when
 * nothing was requested or the request failed.
 */
package arp.com.adok;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoAsync extends AsyncTask<String, Void, String> {

    Context AppContext;
    /**
     * ServerName stays "" unless lstserv15.arp has content, and an empty name blocks the request
     * entirely.
     */
    String ServerName = "", Identifier = "";
    /**
     * Defaults are "" so the emptiness checks below work; if parsing stops partway, fields read
     * before the failure keep the response's values.
     */
    String androidPkgName = "",btnKind="",btnText="",cafebazarLinkAnd="",
    canSkip="",description="",ghalebId="",img1="",img2="",img3="",img4="",intentAnd="",linkAnd="",logoAdd="",
    phonenoAnd="",playstoreLinkAnd="",smsAnd="",tablighKindId="",vidOrientation="",campid="",dateTimeUpd="",
    name="",vidAddress="";

    public GetVideoAsync(Context c){AppContext=c;}
    @Override
    protected String doInBackground(String... args) {
        try {
            // Runs before any file access in this task so the folder paths used below are prepared
            // first.
            starter.CreateFolders(AppContext);
            // The timestamp stays in place until onPostExecute blanks it, which AsyncTask runs
            // after doInBackground returns, for any result, unless the task is cancelled.
            starter.writeFile(starter.FolderPathCh, "dling15.arp",String.valueOf(System.currentTimeMillis()));

            Identifier = AppContext.getApplicationContext().getPackageName();
            // setThreadPolicy only affects the calling thread, here the AsyncTask worker thread.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            String playerId, apiKey;
            playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
            apiKey = starter.readFile(starter.FolderPathDt, Identifier + ".arp");

            String Tmp="";

            Tmp=starter.readFile(starter.FolderPathDt, "lstserv15.arp");
            if (Tmp.compareTo("") != 0) {
                ServerName=Tmp;
            }


            // Example: a missing lv15.arp ("") or "0" keeps doUpdate true, while a stored campaign
            // id such as "42" sets it false and the method returns "-1" without contacting the
            // server.
            Tmp=starter.readFile(starter.FolderPathDt, "lv15.arp");
            boolean doUpdate=true;
            if (Tmp.compareTo("") != 0) {
                if(Tmp.compareTo("0")==0)
                {
                    doUpdate=true;
                }
                else
                {
                    doUpdate=false;
                }
            }
            if (doUpdate && ServerName.compareTo("") != 0) {
                TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
                starter.GetDeviceId(AppContext);

                String brand=Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                String model=Build.MODEL.toLowerCase(Locale.ENGLISH);
                String NetworkOperatorName = tm.getNetworkOperatorName();
                String SimOperatorName = tm.getSimOperatorName();
                String DeviceSoftwareVersion = Build.VERSION.RELEASE;
                // Sent as "-1" when lvl15.arp is empty or missing.
                String lstid="-1";
                String storedLastCampId=starter.readFile(starter.FolderPathDt, "lvl15.arp");
                if (storedLastCampId.compareTo("") != 0) {
                    lstid=storedLastCampId;
                }
                Tmp=starter.readFile(starter.FolderPath, "cst15.arp");
                String locationAddress="";
                if (Tmp.compareTo("") == 0) {
                    // With no stored location the server receives "none:none:none".
                    Tmp="none:none:none";
                }
                // Spaces become "%20" before form encoding, and URLEncoder then encodes "%" as
                // "%25", so "a b" is sent as "a%2520b" and the server decodes it to "a%20b".
                locationAddress=Tmp.replace(" ","%20");
                Tmp = playerId + "arp";
                // The check value is the md5 of the player id plus "arp"; for player id "17" it is
                // md5("17arp").
                String md5h = starter.md5(Tmp);
                URL url = new URL("http://"+ServerName+"/GamesData/ADok/getVideo.php");

                JSONObject postDataParams = new JSONObject();
                Tmp=starter.readFile(starter.FolderPathDt, AppContext.getPackageName() + ".arp");
                postDataParams.put("playerId",playerId);
                postDataParams.put("address",locationAddress);
                postDataParams.put("apiKey",apiKey);
                postDataParams.put("Identifier",Identifier);
                postDataParams.put("lastCampId",lstid);
                postDataParams.put("brand",brand);
                postDataParams.put("Model",model);
                postDataParams.put("NetworkOperatorName",NetworkOperatorName);
                postDataParams.put("SimOperatorName",SimOperatorName);
                postDataParams.put("DeviceSoftwareVersion",DeviceSoftwareVersion);
                postDataParams.put("h",md5h);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // As in GetServerName, only the first line of the reply is kept and parsed.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    br.close();

                    String response = sb.toString();
                    // "-1" or a blank reply means no campaign: nothing is cached, but the reply is
                    // still returned at the end.
                    if (response.compareTo("-1")!=0 && response.trim().compareTo("")!=0){
                        try {
                            // Any missing key throws JSONException, which skips lv15.arp and all
                            // caching, so the next run requests again.
                            JSONObject jsonRootObject = new JSONObject(response);
                            this.campid =  jsonRootObject.getString("campId");
                            this.logoAdd =  jsonRootObject.getString("picAdd");
                            this.name =  jsonRootObject.getString("name");
                            this.description = jsonRootObject.getString("description");
                            this.btnText = jsonRootObject.getString("btnText");
                            this.btnKind = jsonRootObject.getString("btnKind");
                            this.tablighKindId = jsonRootObject.getString("tablighKindId");
                            this.vidAddress = jsonRootObject.getString("vidAddress");
                            this.dateTimeUpd = jsonRootObject.getString("datetimeUpd");
                            this.canSkip = jsonRootObject.getString("canSkip");
                            this.ghalebId = jsonRootObject.getString("ghalebId");
                            this.img1 = jsonRootObject.getString("img1");
                            this.img2 = jsonRootObject.getString("img2");
                            this.img3 = jsonRootObject.getString("img3");
                            this.img4 = jsonRootObject.getString("img4");

                            this.cafebazarLinkAnd = jsonRootObject.getString("cafebazarLinkAnd");
                            this.playstoreLinkAnd = jsonRootObject.getString("playstoreLinkAnd");
                            this.intentAnd = jsonRootObject.getString("intentAnd");
                            this.linkAnd = jsonRootObject.getString("linkAnd");
                            this.phonenoAnd = jsonRootObject.getString("phonenoAnd");
                            this.smsAnd = jsonRootObject.getString("smsAnd");
                            this.androidPkgName = jsonRootObject.getString("androidPkgName");
                            this.vidOrientation = jsonRootObject.getString("vidOrientation");
                            // Canonicalising the path rejects a campId such as "../x" that would
                            // place the campaign outside the cache folder; clearing campid also
                            // stops the video download below.
                            File campFile = new File(starter.FolderPathCh + File.separator + this.campid, "vid_" + this.dateTimeUpd);
                            if (!isInsideFolder(starter.FolderPathCh, campFile)) {
                                this.campid = "";
                                throw new JSONException("campId");
                            }
                            // lv15.arp is written before the cache files, so later requests stop
                            // even if a following write or image download fails.
                            starter.writeFile(starter.FolderPathDt, "lv15.arp",this.campid);
                            // 23 fields are joined with "#" in a fixed order that forms the layout
                            // of the stored record; reordering or adding fields changes that
                            // layout.
                            String TmpData=LoadingPage.toCacheField(this.campid)+"#"+
                                    LoadingPage.toCacheField(this.logoAdd)+"#"+
                                    LoadingPage.toCacheField(this.name)+"#"+
                                    LoadingPage.toCacheField(this.description)+"#"+
                                    LoadingPage.toCacheField(this.btnText)+"#"+
                                    LoadingPage.toCacheField(this.btnKind)+"#"+
                                    LoadingPage.toCacheField(this.tablighKindId)+"#"+
                                    LoadingPage.toCacheField(this.vidAddress)+"#"+
                                    LoadingPage.toCacheField(this.dateTimeUpd)+"#"+
                                    LoadingPage.toCacheField(this.canSkip)+"#"+
                                    LoadingPage.toCacheField(this.ghalebId)+"#"+
                                    LoadingPage.toCacheField(this.img1)+"#"+
                                    LoadingPage.toCacheField(this.img2)+"#"+
                                    LoadingPage.toCacheField(this.img3)+"#"+
                                    LoadingPage.toCacheField(this.img4)+"#"+
                                    LoadingPage.toCacheField(this.cafebazarLinkAnd)+"#"+
                                    LoadingPage.toCacheField(this.playstoreLinkAnd)+"#"+
                                    LoadingPage.toCacheField(this.intentAnd)+"#"+
                                    LoadingPage.toCacheField(this.linkAnd)+"#"+
                                    LoadingPage.toCacheField(this.phonenoAnd)+"#"+
                                    LoadingPage.toCacheField(this.smsAnd)+"#"+
                                    LoadingPage.toCacheField(this.androidPkgName)+"#"+
                                    LoadingPage.toCacheField(this.vidOrientation);

                            // The same record goes into the campaign's own folder and into
                            // lvdlast15.arp at the cache root.
                            starter.writeFile(starter.FolderPathCh+ File.separator+this.campid, "lvd15.arp",TmpData);
                            starter.writeFile(starter.FolderPathCh, "lvdlast15.arp",TmpData);
                            // The logo is saved as "lg_" plus dateTimeUpd; with dateTimeUpd "T1"
                            // that is lg_T1, and banner img1 becomes _bnT1img1.
                            LoadImage("lg_");
                            if (this.img1.compareTo("") != 0) LoadImageBanner("_bn", this.img1, "img1");
                            if (this.img2.compareTo("") != 0) LoadImageBanner("_bn", this.img2, "img2");
                            if (this.img3.compareTo("") != 0) LoadImageBanner("_bn", this.img3, "img3");
                            if (this.img4.compareTo("") != 0) LoadImageBanner("_bn", this.img4, "img4");
                        } catch (JSONException e) {
                            // an unchecked campid must not name the video's folder
                            this.campid = "";
                            e.printStackTrace();
                        }

                        //download video here
                        if(this.campid.compareTo("")!=0 && this.vidAddress.compareTo("")!=0 && this.vidAddress.compareTo("-1")!=0){
                            // Created here too, in case parsing failed before LoadImage made the
                            // folder.
                            File direct = new File(starter.FolderPathCh+ File.separator+this.campid);

                            if (!direct.exists()) {
                                direct.mkdirs();
                            }
                            File tmpFile=new File(starter.FolderPathCh+ File.separator+this.campid,"vid_"+this.dateTimeUpd);
                            // The file name includes dateTimeUpd, so an unchanged campaign reuses
                            // its cached video while a new dateTimeUpd starts a new download.
                            if (!tmpFile.exists()) {
                                try {
                                    URL videoUrl = new URL(this.vidAddress);
                                    HttpURLConnection c = (HttpURLConnection) videoUrl.openConnection();
                                    c.setRequestMethod("GET");
                                    c.setDoOutput(false);
                                    c.connect();
                                    // getContentLength returns -1 when the server sends no length
                                    // or the length does not fit in an int.
                                    int lengthOfFile = c.getContentLength();
                                    FileOutputStream out = new FileOutputStream(tmpFile);
                                    InputStream in = c.getInputStream();
                                    byte[] buffer = new byte[1024];
                                    int len = 0;
                                    // Copies in 1 KB chunks until read reports end of stream.
                                    while ((len = in.read(buffer)) > 0) {
                                        out.write(buffer, 0, len);
                                    }
                                    out.close();
                                    in.close();
                                    // drop an incomplete download (a length of -1: the server sent none)
                                    File cFile=new File(starter.FolderPathCh+ File.separator+this.campid, "vid_"+this.dateTimeUpd);
                                    // Example: a declared length of 5000 with 4096 bytes on disk
                                    // deletes the file, so the next run downloads it again.
                                    if(lengthOfFile != -1 && cFile.length()!=lengthOfFile){
                                        cFile.delete();
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    // a part of the video must not pass for the cached video
                                    tmpFile.delete();
                                    e.printStackTrace();
                                }
                            }
                        }
                        //end download video here
                    }
                    // Returns the first response line whether or not caching or the download
                    // succeeded.
                    return sb.toString();

                }
                else {
                    return "-1";
                }

            }
            else
            {
                return "-1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }
    @Override
    protected void onPostExecute(String result) {
        starter.writeFile(starter.FolderPathCh, "dling15.arp","");
    }
    /**
     * Downloads the logo from logoAdd into the campaign folder as ImageName plus dateTimeUpd,
     * creating the folder if needed; an existing file with that name is reused. Callers must set
     * campid and dateTimeUpd first.
     */
    public void LoadImage(String ImageName)
    {
        String tmpPath=starter.FolderPathCh+ File.separator+this.campid;
        File tmpFile = new File(tmpPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
            starter.DownloadImage(AppContext,this.logoAdd,tmpPath,ImageName+this.dateTimeUpd);
        }
        else
        {
            File tmpFile2 = new File(tmpPath,ImageName+this.dateTimeUpd);
            if(!tmpFile2.exists()) {
                starter.DownloadImage(AppContext,this.logoAdd,tmpPath,ImageName+this.dateTimeUpd);
            }
        }
    }
    /**
     * Works like LoadImage but downloads Address and appends AddressOrder to the file name, so
     * each of the four banners gets its own file.
     */
    public void LoadImageBanner(String ImageName,String Address,String AddressOrder)
    {
        String tmpPath=starter.FolderPathCh+ File.separator+this.campid;
        File tmpFile = new File(tmpPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
            starter.DownloadImage(AppContext,Address,tmpPath,ImageName+this.dateTimeUpd+AddressOrder);
        }
        else
        {
            File tmpFile2 = new File(tmpPath,ImageName+this.dateTimeUpd+AddressOrder);
            if(!tmpFile2.exists()) {
                starter.DownloadImage(AppContext,Address,tmpPath,ImageName+this.dateTimeUpd+AddressOrder);
            }
        }
    }

    /**
     * The trailing separator makes the prefix test compare whole folder names, so a sibling such
     * as "cache2" does not pass as being inside "cache". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, File f) {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return f.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same encoding as GetServerName.getPostDataString: URL-encoded key=value pairs joined by "&"
     * in JSONObject key order.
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
