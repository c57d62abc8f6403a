/*
 * Sends one form-encoded POST per task to a game server, choosing the fields, URL and reply
 * handling from the page name given to the constructor, and stores the outcome in static fields of
 * starter, login, register, ForgetPass, CodeMoaref and edituserInfo. doInBackground reads the host
 * and the player's identity from files under starter.FolderPathDt and adds page-specific fields
 * and an md5 check value. It sends the body built by getPostDataString and reads only the first
 * line of a 200 reply. HandleResult then decrypts and parses that line per page, using
 * HandleRegister, HandleRegisterCodeTaied and HandleLogin for account replies, and on failure
 * writes the page's failure values, as onCancelled also does. Most outcomes pair a result string
 * with a flag set once it is stored, and onPostExecute does nothing with the returned string.
 */
package arp.com.adok;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one request: PageName and Datas are fixed at construction, and the fields
 * below carry choices made while building the request, such as isLogin, newNickname and
 * newusername, to the reply handlers, which run on the same worker thread inside doInBackground.
 */
public class SendDataPost extends AsyncTask<String, Void, String> {

    HttpURLConnection conn;
    Context AppContext;
    /**
     * Request arguments from the constructor. How many are needed depends on the page, e.g.
     * GetWebDataLeader.php reads three. A shorter array makes the indexing throw, and the outer
     * catch in doInBackground turns that into the page's failure values.
     */
    String[] Datas;
    /**
     * Host used in every URL; doInBackground fills it from lstserv15.arp, and an empty value ends
     * the request as a failure before any connection is made.
     */
    String ServerName = "";
    /**
     * Server script name; it selects the request fields and URL path in doInBackground, and the
     * reply and failure handling in HandleResult and onCancelled.
     */
    String PageName = "";
    boolean IsActiveWithSms = false ;
    /**
     * Holds the md5 check value for the pages that compute it into this field before putting it
     * under the "md" key.
     */
    String md = "";
    String LINE_FEED = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";
    /**
     * Bitmap decoded from the path in Datas[0] for UploadAvatar.php; its JPEG bytes are
     * Base64-encoded into the request body.
     */
    Bitmap avatar;
    private String charset = "UTF-8";
    private OutputStream outputStream;
    /**
     * Chosen while building CheckPhone.php, LoginUserWithUserPass.php and LoginUser.php requests;
     * the reply and failure handlers read it to report to login instead of register or starter.
     */
    boolean isLogin=false;
    /**
     * Requested nickname kept from the ChangeNickName.php request, because the reply carries only
     * a result code; a successful reply writes it to nm15.arp.
     */
    String newNickname="";
    /**
     * Requested username kept from the ChangeUsername.php request so that an exact "1" reply can
     * write it to un15.arp.
     */
    String newusername="";
    /**
     * Keeps the context, page name and request arguments. The arguments later passed to execute()
     * are never read by doInBackground, so every request value must come through this constructor.
     */
    public SendDataPost(Context app,String name,String... params)
    {
        AppContext=app;
        Datas=params;
        PageName=name;
    }
    /**
     * Runs on the worker thread: builds the JSON field set, posts it, and returns whatever
     * HandleResult returns. Every exception, including a missing Datas element, a failed
     * connection, a non-200 status path or a null bitmap, is caught at the end and reported
     * through HandleResult(0, "").
     */
    @Override
    protected String doInBackground(String... params) {
        try
        {
            URL url=null;
            // Lets this worker thread perform any operation without StrictMode penalties;
            // setThreadPolicy affects only the calling thread.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Collects every request field; getPostDataString later flattens it into a form body,
            // converting each value with toString().
            JSONObject data =new JSONObject();
            int method = -1;
            // With ServerName cleared here, the host comes from lstserv15.arp in the else branch
            // below; the file would be rewritten only when ServerName were non-empty and differed
            // from it.
            ServerName = "";
            String lastServerName = starter.readFile(starter.FolderPathDt, "lstserv15.arp");
            if (ServerName.compareTo("") != 0) {
                if (ServerName.compareTo(lastServerName) != 0) {
                    starter.writeFile(starter.FolderPathDt, "lstserv15.arp", ServerName);
                }
            } else {
                if (lastServerName.compareTo("") != 0) {
                    ServerName = lastServerName;
                }
            }
            // No stored host means no request: the page's failure values are written and the task
            // ends.
            if (ServerName.compareTo("") == 0) {
                return HandleResult(0, "");
            }
            url=new URL("http://" + ServerName + "/GamesData/ADok/" + PageName);
            // The key is read from a file named after the package plus ".arp" in
            // starter.FolderPathDt.
            String appkey = starter.readFile(starter.FolderPathDt, AppContext.getPackageName() + ".arp");
            // starter.playerId is refreshed from pid15.arp before the switch because most md5
            // check values below include it, so they hash the id stored on disk; playerName and
            // playerUserName are refreshed the same way as a side effect of every request.
            starter.playerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
            String app_IMEI = starter.GetDeviceId(AppContext);
            // Lower-casing with Locale.ENGLISH keeps the brand and model strings, and so the md5
            // of IMEI+BRAND+MODEL, identical whatever the device locale.
            final String BRAND = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
            final String MODEL = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
            final String PhoneNo = starter.readFile(starter.FolderPathDt, "ph15.arp");
            starter.playerName = starter.readFile(starter.FolderPathDt, "nm15.arp");
            starter.playerUserName = starter.readFile(starter.FolderPathDt, "un15.arp");
            // These nine fields go with every page; the switch below only adds keys or replaces
            // them, as ForgetPassAuth.php, SetPass.php and ChangeUsername.php replace "username"
            // and getCodeTaied.php replaces "phone".
            data.put("apikey", appkey);
            data.put("pkgName", AppContext.getPackageName());
            data.put("playerId", starter.playerId);
            data.put("imei", app_IMEI);
            data.put("BRAND", BRAND);
            data.put("MODEL", MODEL);
            data.put("nickname", starter.playerName);
            data.put("username", starter.playerUserName);
            data.put("phone", PhoneNo);

            // Maps the page name to a case number for the next switch. GetDate.php and GetTime.php
            // get 18 and 19, which have no branch there, and an unknown name gets -1, so these
            // send only the common fields to the default URL.
            switch (PageName) {
                case "GetLeagueData.php":
                    method = 0;
                    break;
                case "SyncWebData.php":
                    method = 1;
                    break;
                case "GetWebDataLeader.php":
                    method = 2;
                    break;
                case "GetWebMyDataLeader.php":
                    method = 3;
                    break;
                case "GetWebData.php":
                    method = 4;
                    break;
                case "RegisterUser.php":
                    method = 5;
                    break;
                case "CheckPhone.php":
                    method = 6;
                    break;
                case "getCodeTaied.php":
                    method = 7;
                    break;
                case "ForgetPassAuth.php":
                    method = 8;
                    break;
                case "GetPassWithPhone.php":
                    method = 9;
                    break;
                case "SetPass.php":
                    method = 10;
                    break;
                case "LoginUserWithUserPass.php":
                    method = 11;
                    break;
                case "SetPhoneNoUser.php":
                    method = 12;
                    break;
                case "getMorefiCount.php":
                    method = 13;
                    break;
                case "MorefiSetReward.php":
                    method = 14;
                    break;
                case "getMorefiCountAll.php":
                    method = 15;
                    break;
                case "LoginUser.php":
                    method = 16;
                    break;
                case "LogOut.php":
                    method = 17;
                    break;
                case "GetDate.php":
                    method = 18;
                    break;
                case "GetTime.php":
                    method = 19;
                    break;
                case "ChangePass.php":
                    method = 20;
                    break;
                case "ChangeNickName.php":
                    method = 21;
                    break;
                case "SetPhoneNo.php":
                    method = 22;
                    break;
                case "ChangeUsername.php":
                    method = 23;
                    break;
                case "GetJoinLeagueData.php":
                    method = 24;
                    break;
                case "GetLeagueSavedData.php":
                    method = 25;
                    break;
                case "SyncWebDataLeague.php":
                    method = 26;
                    break;
                case "GetWebDataLeaderLeague.php":
                    method = 27;
                    break;
                case "GetWebDataReward.php":
                    method = 28;
                    break;
                case "SetWebDataReward.php":
                    method = 29;
                    break;
                case "UploadAvatar.php":
                    method = 30;
                    break;
                case "CodeMoarefUser.php":
                    method = 31;
                    break;
                default:
                    method = -1;
                    break;
            }
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    StrictHostnameVerifier hv = new StrictHostnameVerifier();
                    return hv.verify("www.game-portal.example",session);
                }
            };
            // Adds the page-specific fields. Values joined with ":" are encrypted by CryptoHelper
            // before sending, and "md" holds an md5 of a fixed prefix plus, depending on the page,
            // the player id, the package name or the device string.
            switch (method) {
                case 0:
                    // Datas[0] goes out as "tp"; this check value hashes the package name rather
                    // than the player id.
                    data.put("tp", Datas[0]);
                    data.put("md", starter.md5("getleague**" + AppContext.getPackageName()));
                    break;
                case 1:
                    // Datas[0] is sent encrypted. starter.SyncResult() is called here before the
                    // request and again by HandleResult once the reply or failure is known.
                    data.put("data", CryptoHelper.encrypt(Datas[0]));
                    data.put("md", starter.md5("dtSenddata" + starter.playerId + "**"));
                    starter.SyncResult();
                    break;
                case 2:
                    // Needs three arguments: the encrypted payload, "per" and "page".
                    // LeaderResult() runs here before the request and again from HandleResult.
                    data.put("data", CryptoHelper.encrypt(Datas[0]));
                    data.put("per", Datas[1]);
                    data.put("page", Datas[2]);
                    data.put("md", starter.md5("dtgetdatal" + starter.playerId + "**"));
                    starter.LeaderResult();
                    break;
                case 3:
                    // Needs two arguments, the encrypted payload and "per"; MyLeaderResult() runs
                    // here and again from HandleResult.
                    data.put("data", CryptoHelper.encrypt(Datas[0]));
                    data.put("per", Datas[1]);
                    data.put("md", starter.md5("dtgetdatal" + starter.playerId + "**"));
                    starter.MyLeaderResult();
                    break;
                case 4:
                    // Sends only the common fields and a check value; the reply carries key/value
                    // entries that HandleResult stores.
                    data.put("md", starter.md5("dtgetdata" + starter.playerId + "**"));
                    break;
                case 5:
                    // Registration uses the v1.5 path; its reply goes to HandleRegister, which
                    // reads register.withPass again to decide which result fields to fill.
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    String withPass="0",dataitem = "";
                    dataitem += Datas[0];
                    // Without register.withPass only Datas[0] is sent; with it all four arguments
                    // are joined, e.g. {"a","b","c","d"} becomes "a:b:c:d" and withPass is "1".
                    if (register.withPass) {
                        dataitem += ":" + Datas[1];
                        dataitem += ":" + Datas[2];
                        dataitem += ":" + Datas[3];
                        withPass = "1";
                    }
                    data.put("withPass",withPass);
                    data.put("data", CryptoHelper.encrypt(dataitem));
                    // For account pages the check value is the md5 of IMEI, brand and model
                    // concatenated with no separator.
                    md = starter.md5(app_IMEI+BRAND+MODEL);
                    data.put("md", md);
                    IsActiveWithSms = true;
                    break;
                case 6:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    String phone = Datas[0];
                    isLogin = false;
                    // A Datas[0] containing "login" marks a login check: the phone then comes from
                    // Datas[1], "l" is set to "1", and isLogin makes HandleRegisterCodeTaied
                    // report to login instead of register.
                    if (phone.contains("login")) {
                        phone = Datas[1];
                        data.put("l", "1");
                        isLogin = true;
                    }
                    // The phone is saved to ppnt15.arp before sending so that a later
                    // getCodeTaied.php request can send it again.
                    starter.writeFile(starter.FolderPathDt, "ppnt15.arp", phone);
                    data.put("data", CryptoHelper.encrypt(phone));
                    md = starter.md5(app_IMEI+BRAND+MODEL);
                    data.put("md", md);
                    IsActiveWithSms = true;
                    break;
                case 7:
                    // Reads back the phone saved by CheckPhone.php or SetPhoneNo.php; whatever
                    // readFile returns for that file is sent as "phone".
                    phone = starter.readFile(starter.FolderPathDt, "ppnt15.arp");
                    data.put("md", starter.md5("resendsms" + starter.playerId));
                    data.put("phone", phone);
                    break;
                case 8:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    data.put("md", starter.md5("dtgetdatal" + starter.playerId + "**"));
                    // Datas[0] is stored locally under "spunf" before sending; SetPass.php reads
                    // it back, so ForgetPassAuth.php has to run first for SetPass.php to send that
                    // username.
                    starter.SetData("spunf", Datas[0], starter.SyncType.Local);
                    data.put("username", Datas[0]);
                    data.put("q", Datas[1]);
                    data.put("answer", Datas[2]);
                    break;
                case 9:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    data.put("md", starter.md5("dtgetdatal" + starter.playerId + "**"));
                    data.put("phoneno", Datas[0]);
                    break;
                case 10:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    data.put("md", starter.md5("dtgetdatal" + starter.playerId + "**"));
                    // The username comes from the "spunf" value saved by ForgetPassAuth.php;
                    // Datas[0] here is only the password.
                    data.put("username", starter.GetData("spunf"));
                    data.put("pass", Datas[0]);
                    break;
                case 11:
                    isLogin = true;
                    // Datas[0], Datas[1] and Datas[2] are joined with ":" and encrypted; isLogin
                    // is set so HandleLogin fills login.LoginResult.
                    data.put("data", CryptoHelper.encrypt(Datas[0] + ":" + Datas[1] + ":" + Datas[2]));
                    data.put("md", starter.md5(app_IMEI+BRAND+MODEL));
                    if (Datas[2] == "1")
                        IsActiveWithSms = true;
                    else
                        IsActiveWithSms = false;
                    break;
                case 12:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    // The phone number from Datas[0] is sent unencrypted under "phoneno".
                    data.put("phoneno", Datas[0]);
                    data.put("md", starter.md5(app_IMEI+BRAND+MODEL));
                    break;
                case 13:
                    // These three pages send only the common fields and the check value; each
                    // reply is a single number handled in HandleResult.
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    break;
                case 14:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    break;
                case 15:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    break;
                case 16:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    // Any Datas[0] containing "0" means a login without password: only Datas[1] is
                    // encrypted and isLogin is false, so HandleLogin writes
                    // starter.CheckCodeTaiedResultLogin. Otherwise, e.g. Datas[0] = "1",
                    // Datas[1]:Datas[2] is sent with withPass "1" and login.LoginResult receives
                    // the result.
                    if (Datas[0].contains("0")) {
                        isLogin=false;
                        data.put("data", CryptoHelper.encrypt(Datas[1]));
                        data.put("withPass","0");
                    } else {
                        isLogin=true;
                        data.put("data", CryptoHelper.encrypt(Datas[1]+":"+Datas[2]));
                        data.put("withPass","1");
                    }
                    data.put("md", starter.md5(app_IMEI+BRAND+MODEL));
                    break;
                case 17:
                    // Log-out sends only the common fields and the device check value; the reply
                    // supplies an identity that HandleResult writes to files.
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    data.put("md", starter.md5(app_IMEI+BRAND+MODEL));
                    break;
                case 20:
                    md = starter.md5(starter.playerId + "chngpass");
                    data.put("md", md);
                    // The encrypted payload is Datas[0]:Datas[1]:playerId, e.g. {"x","y"} for
                    // player id "7" gives "x:y:7".
                    data.put("data", CryptoHelper.encrypt(Datas[0] + ":" + Datas[1] + ":" + starter.playerId));
                    break;
                case 21:
                    md = starter.md5( starter.playerId + "chngNickName");
                    data.put("md", md);
                    // The nickname is kept in a field because the reply only carries a result
                    // code; HandleResult writes it to nm15.arp on success.
                    newNickname=Datas[0];
                    data.put("data", CryptoHelper.encrypt(Datas[0] + ":" + starter.playerId));
                    break;
                case 22:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    // The phone number is sent in clear and saved to ppnt15.arp, the same file
                    // CheckPhone.php fills, so a later getCodeTaied.php sends it.
                    String phoneNo = Datas[0];
                    data.put("phoneno", phoneNo);
                    starter.writeFile(starter.FolderPathDt,"ppnt15.arp",phoneNo);
                    break;
                case 23:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    // newusername is kept for the reply handler, which writes it to un15.arp only
                    // on an exact "1".
                    newusername=Datas[0];
                    data.put("username", Datas[0]);
                    break;
                case 24:
                    md = starter.md5("getJoinLeague**" + AppContext.getPackageName());
                    data.put("md", md);
                    // Joining a league sends Datas[0] as "lId"; the check value hashes a fixed
                    // prefix with the package name.
                    data.put("lId", Datas[0]);
                    break;
                case 25:
                    md = starter.md5("GetLeagueData**" + AppContext.getPackageName());
                    data.put("md", md);
                    // Needs two arguments, "lId" and "myCount"; the check value again uses the
                    // package name.
                    data.put("lId", Datas[0]);
                    data.put("myCount", Datas[1]);
                    break;
                case 26:
                    md = starter.md5("dtSenddata" + starter.playerId + "**");
                    data.put("md", md);
                    // The encrypted payload is Datas[0] and the league id Datas[1]; the check
                    // value uses the same prefix as SyncWebData.php.
                    data.put("data", CryptoHelper.encrypt(Datas[0]));
                    data.put("lId", Datas[1]);
                    break;
                case 27:
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    // Needs two arguments, "leagueId" and "myCount".
                    data.put("leagueId", Datas[0]);
                    data.put("myCount", Datas[1]);
                    break;
                case 28:
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    // Needs one argument, "leagueId".
                    data.put("leagueId", Datas[0]);
                    break;
                case 29:
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    data.put("md", md);
                    // Needs three arguments in this order: "rewardId", "leagueId" and "myCount".
                    data.put("rewardId", Datas[0]);
                    data.put("leagueId", Datas[1]);
                    data.put("myCount", Datas[2]);
                    break;
                case 30:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    // decodeFile returns null for a missing or undecodable file, so compress then
                    // throws and the upload ends in the failure path, which writes "-1" to the
                    // "ais" file.
                    avatar = BitmapFactory.decodeFile(Datas[0]);
                    ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                    // Quality 100 JPEG, then Base64.DEFAULT, which inserts line breaks;
                    // getPostDataString percent-encodes those breaks and any "+", "/" and "=" like
                    // other characters.
                    avatar.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream);
                    String img = Base64.encodeToString(jpegStream.toByteArray(), Base64.DEFAULT);
                    data.put("avatar", img);
                    data.put("md", md);
                    break;
                case 31:
                    url = new URL("http://" + ServerName + "/GamesData/ADok/v1.5/" + PageName);
                    md = starter.md5("dtgetdatal" + starter.playerId + "**");
                    // The code from Datas[0] is sent in clear under "code".
                    data.put("code", Datas[0]);
                    data.put("md", md);
                    break;
            }

            // Every page uses the same POST setup: 15-second connect and read timeouts, chunked
            // streaming with the default chunk size (0), no caching, and a form-encoded body.
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("Cache-Control","no-cache");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // The writer encodes the form string as UTF-8; closing it before getResponseCode
            // finishes the chunked body so the server can answer.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(data));

            writer.flush();
            writer.close();
            os.close();
            // Only HTTP 200 counts; any other status is a failure. A trimmed reply of exactly "-1"
            // is also a failure, so HandleResult(1, ...) never receives exactly "-1".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Reading response from input Stream; only the first line is used
                String output,result;
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer response = new StringBuffer("");
                // Only the first line is read; a 200 reply with no lines gives an empty string,
                // which most page handlers treat as a failure.
                if ((output = bufferedReader.readLine()) != null) {
                    response.append(output);
                }
                bufferedReader.close();result=response.toString().trim();
                if (result.compareTo("-1") == 0)
                    return   HandleResult(0, "");
                return HandleResult(1, result);
            } else {
                return HandleResult(0, "");
            }
        }catch (Exception ex)
        {
            return  HandleResult(0,"");
        }
    }
    /**
     * A result of 0 writes the page's failure values, 1 decodes text per page and writes success
     * values, and any other value returns "". Exceptions while handling a reply, such as a bad
     * decryption, a non-numeric code or a missing JSON key, are caught at the end and turned into
     * the failure path. The returned string starts as "none".
     */
    public String HandleResult(int result,String text)
    {
        String _text="none";
        try {
            if (result == 0)//Failed
            {
                // Each page sets its failure code, or "none" for data pages, and then its flag, so
                // the flag is set even when the request failed. Codes differ by page, e.g. "-4"
                // for RegisterUser.php and "-3" for getCodeTaied.php.
                switch (PageName) {
                    case "GetLeagueData.php":
                        starter.GetLeagueDataResult = "none";
                        starter.IsGetLeagueData = true;
                        break;
                    case "GetJoinLeagueData.php":
                        starter.IsGetJoinLeagueData=true;
                        starter.IsGetJoinLeagueDataBeg=false;
                        break;
                    case "GetLeagueSavedData.php":
                        starter.LeagueSavedDataResult="none";
                        starter.IsGetLeagueSavedData=true;
                        starter.IsGetLeagueSavedDataBeg=false;
                        break;
                    case "SyncWebData.php":
                        // A failed sync still sets IsSyncedWeb and calls SyncResult(), so the sync
                        // step ends with IsSynced false.
                        starter.IsSynced = false;
                        starter.IsSyncedWeb = true;
                        starter.SyncResult();
                        break;
                    case "SyncWebDataLeague.php":
                        starter.IsSyncedLeague = false;
                        starter.IsSyncedWebLeague = true;
                        starter.SyncWebResult = "0";
                        break;
                    case "GetWebDataLeader.php":
                        starter.IsLeaderCatched = false;
                        starter.LeaderData = "none";
                        starter.IsLeaderCatchedDataRecieved = true;
                        starter.LeaderResult();
                        break;
                    case "GetWebDataLeaderLeague.php":
                        starter.IsLeaderLeagueCatched = false;
                        starter.LeagueLeaderJsonText="none";
                        starter.IsLeaderLeagueCatchedDataRecieved = true;
                        break;
                    case "GetWebDataReward.php":
                        starter.RewardJsonText="none";
                        starter.IsRewardCatched=false;
                        starter.IsRewardCatchedDataRecieved = true;
                        break;
                    case "SetWebDataReward.php":
                        starter.SetRewardRes="0";
                        starter.IsSetRewardCatchedDataRecieved = true;
                        break;
                    case "GetWebMyDataLeader.php":
                        starter.IsMyLeaderCatched = false;
                        starter.MyLeaderData = "none";
                        starter.IsMyLeaderCatchedDataRecieved = true;
                        starter.MyLeaderResult();
                        break;
                    case "GetWebData.php":
                        // GetWebData.php is the only page in this switch whose flag is set false
                        // on failure, with GetLastData "-1".
                        starter.GetLastData = "-1";
                        starter.IsGetLastData = false;
                        break;
                    case "RegisterUser.php":
                        starter.CodeTaieResult = "-4";
                        starter.IsGetCodeTaied = true;
                        break;
                    case "CheckPhone.php":
                        // The target depends on isLogin chosen when the CheckPhone.php request was
                        // built.
                        if (isLogin) {
                            login.LoginResult = "-4";
                            login.IsLogin = true;
                        } else {
                            register.RsgisterResult = "-4";
                            register.IsRegister = true;
                        }
                        break;
                    case "getCodeTaied.php":
                        starter.CodeTaiedResendResult = "-3";
                        starter.IsGetCodeTaiedResend = true;
                        break;
                    case "ForgetPassAuth.php":
                        ForgetPass.forgetPassAuthResult = "-3";
                        ForgetPass.IsForgetPassAuth = true;
                        break;
                    case "GetPassWithPhone.php":
                        ForgetPass.getPassWithPhoneResult = "-3";
                        ForgetPass.IsGetPassWithPhone = true;
                        break;
                    case "SetPass.php":
                        ForgetPass.setPassResult = "-3";
                        ForgetPass.IsSetPass = true;
                        break;
                    case "LoginUserWithUserPass.php":
                        login.LoginResult = "-3";
                        login.IsLogin = true;
                        break;
                    case "getMorefiCount.php":
                        CodeMoaref.moarefiCountResult = "-1";
                        CodeMoaref.IsMoarefiCount = true;
                        break;
                    case "UploadAvatar.php":
                        // UploadAvatar.php has no flag; its outcome is written as "-1" to the
                        // "ais" file.
                        starter.writeFile(starter.FolderPathDt,"ais","-1");
                        break;
                    case "MorefiSetReward.php":
                        CodeMoaref.moarefiSetRewardResult = "-1";
                        CodeMoaref.IsMoarefiSetReward = true;
                        break;
                    case "getMorefiCountAll.php":
                        CodeMoaref.moarefiCountAllResult = "-1";
                        CodeMoaref.IsMoarefiCountAll = true;
                        break;
                    case "LoginUser.php":
                        // Follows the isLogin choice made for LoginUser.php: with a password the
                        // failure goes to login, otherwise to starter.CheckCodeTaiedResultLogin.
                        if (isLogin) {
                            login.LoginResult = "-3";
                            login.IsLogin = true;
                        } else {
                            starter.CheckCodeTaiedResultLogin = "-3";
                            starter.IsCheckCodeTaiedLogin = true;
                        }
                        break;
                    case "LogOut.php":
                        register.LogOutResultv = "-2";
                        register.IsLogOut = true;
                        break;
                    case "SetPhoneNoUser.php":
                        edituserInfo.GetCodeTaiedSetPhoneNoResult = "-3";
                        edituserInfo.IsGetCodeTaiedSetPhoneNo = true;
                        break;
                    case "GetDate.php":
                        starter.curDate = "-2";
                        starter.IsGetDate = true;
                        break;
                    case "GetTime.php":
                        starter.curTime = "-2";
                        starter.IsGetTime = true;
                        break;
                    case "ChangePass.php":
                        starter.ChangePassResult = "-4";
                        starter.IsChangePass = true;
                        break;
                    case "ChangeNickName.php":
                        edituserInfo.ChangeNickNameResult = "-4";
                        edituserInfo.IsChangeNickName = true;
                        break;
                    case "SetPhoneNo.php":
                        edituserInfo.SetPhoneNoResult = "-4";
                        edituserInfo.IsSetPhoneNo = true;
                        break;
                    case "ChangeUsername.php":
                        edituserInfo.ChangeUsernameResult = "-4";
                        edituserInfo.IsChangeUsername = true;
                        break;
                    case "CodeMoarefUser.php":
                        CodeMoaref.CodeMoarefResult = "-4";
                        CodeMoaref.IsCodeMoaref = true;
                        break;
                }
            } else if (result == 1) {
                switch (PageName) {
                    case "GetJoinLeagueData.php":
                        // An empty or blank reply is treated as a failure before decrypting.
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        // The decrypted text is reduced to a code. "fail" is tested first, so text
                        // with both "fail" and "ok" gives a fail code; among fail texts "Expired"
                        // gives "-2", "Already" "-3", "Found" "-4" and anything else "0". Text
                        // with neither keyword keeps its decrypted value.
                        starter.GetJoinLeagueDataResult = new String(CryptoHelper.decrypt(text));
                        if (starter.GetJoinLeagueDataResult.contains("fail")) {
                            if (starter.GetJoinLeagueDataResult.contains("Expired")) {
                                starter.GetJoinLeagueDataResult = "-2";
                            } else if (starter.GetJoinLeagueDataResult.contains("Already")) {
                                starter.GetJoinLeagueDataResult = "-3";
                            } else if (starter.GetJoinLeagueDataResult.contains("Found")) {
                                starter.GetJoinLeagueDataResult = "-4";
                            } else {
                                starter.GetJoinLeagueDataResult = "0";
                            }
                        }else if (starter.GetJoinLeagueDataResult.contains("ok")) {
                            starter.GetJoinLeagueDataResult = "1";
                        }
                        starter.IsGetJoinLeagueData=true;
                        starter.IsGetJoinLeagueDataBeg=false;
                        return "";
                    case "GetLeagueData.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        } else {
                            _text = new String(CryptoHelper.decrypt(text));
                            // The decrypted league data is stored whole, and this page's success
                            // branch returns it to doInBackground.
                            starter.GetLeagueDataResult = _text;
                            starter.IsGetLeagueData=true;

                        }
                        break;
                    case "GetLeagueSavedData.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        starter.LeagueSavedDataResult= new String(CryptoHelper.decrypt(text));
                        // Same scheme as GetJoinLeagueData.php: "NoDataFound" gives "-2",
                        // "appNotFound" "-4", other fail text "0", "ok" "1", and any other text is
                        // kept as decrypted.
                        if (starter.LeagueSavedDataResult.contains("fail")) {
                            if (starter.LeagueSavedDataResult.contains("NoDataFound")) {
                                starter.LeagueSavedDataResult= "-2";
                            } else if (starter.LeagueSavedDataResult.contains("appNotFound")) {
                                starter.LeagueSavedDataResult= "-4";
                            } else {
                                starter.LeagueSavedDataResult = "0";
                            }
                        }else if (starter.LeagueSavedDataResult.contains("ok")) {
                            starter.LeagueSavedDataResult = "1";
                        }
                        starter.IsGetLeagueSavedData=true;
                        starter.IsGetLeagueSavedDataBeg=false;
                        return "";
                    case "SyncWebData.php":
                        // The text was trimmed in doInBackground, so only an exact "1" marks the
                        // data synced; e.g. "0" leaves IsSynced false. IsSyncedWeb is set either
                        // way and _text becomes "1" or "".
                        if (text.compareTo("1") == 0) {
                            starter.IsSynced = true;
                            starter.IsSyncedWeb = true;
                            _text = "1";
                        } else {
                            starter.IsSynced = false;
                            starter.IsSyncedWeb = true;
                            _text = "";
                        }
                        starter.SyncResult();
                        break;
                    case "SyncWebDataLeague.php":
                        // "1" and "-2" are kept as SyncWebResult; every other reply becomes "0",
                        // and IsSyncedWebLeague is set in all three cases.
                        if (text.trim().compareTo("1")==0) {
                            starter.IsSyncedLeague = true;
                            starter.IsSyncedWebLeague = true;
                            starter.SyncWebResult = "1";
                        } else if (text.trim().compareTo("-2")==0) {
                            starter.IsSyncedLeague = false;
                            starter.IsSyncedWebLeague = true;
                            starter.SyncWebResult="-2";
                        } else {
                            starter.IsSyncedLeague = false;
                            starter.IsSyncedWebLeague = true;
                            starter.SyncWebResult="0";
                        }
                        return "";
                    case "GetWebDataLeader.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        // The decrypted text is cut after its last "}]" and split on "_htg_".
                        // Example: "3_htg_[{...}]" followed by extra characters becomes
                        // "3_htg_[{...}]", giving LeaderPageCount 3 and LeaderData "[{...}]".
                        // Without "}]" the cut keeps one character, the split yields one part and
                        // reading part 1 throws into the failure path.
                        _text = new String(CryptoHelper.decrypt(text));
                        starter.LeaderData = _text;
                        starter.LeaderData = starter.LeaderData.substring(0, starter.LeaderData.lastIndexOf("}]") + 2);
                        // the payload is "<page count>_htg_<leader list>"
                        String[] _dataLeader = starter.LeaderData.split("_htg_");
                        starter.LeaderData = _dataLeader[1];
                        // A page count that is not an integer throws here, after LeaderData was
                        // already replaced, and the failure path then sets LeaderData to "none".
                        starter.LeaderPageCount = Integer.parseInt(_dataLeader[0]);
                        starter.IsLeaderCatched = true;
                        starter.IsLeaderCatchedDataRecieved = true;
                        starter.LeaderResult();
                        break;
                    case "GetWebDataLeaderLeague.php":
                        if (text.compareTo("-1")==0)
                        {
                            HandleResult(0,"");return "";
                        }
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        // The decrypted league leaders text is stored as it is; no cut or parsing
                        // happens here.
                        starter.LeagueLeaderJsonText = new String(CryptoHelper.decrypt(text));
                        starter.IsLeaderLeagueCatched = true;
                        starter.IsLeaderLeagueCatchedDataRecieved = true;
                        return "";
                    case "GetWebDataReward.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        // The decrypted reward text is stored as it is for readers of
                        // RewardJsonText.
                        starter.RewardJsonText = new String(CryptoHelper.decrypt(text));
                        starter.IsRewardCatched = true;
                        starter.IsRewardCatchedDataRecieved = true;
                        return "";
                    case "SetWebDataReward.php":
                        // SetRewardRes starts as "0"; only "-2" and "1" replace it, so any other
                        // reply reports "0".
                        starter.SetRewardRes = "0";
                        if (text.compareTo("-1")==0)
                        {
                            starter.SetRewardRes = "0";
                        }
                        else if (text.compareTo("-2")==0)
                        {
                            starter.SetRewardRes = "-2";
                        }
                        else if (text.compareTo("1")==0)
                        {
                            starter.SetRewardRes = "1";
                        }
                        starter.IsSetRewardCatchedDataRecieved = true;
                        return "";
                    case "GetWebMyDataLeader.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        starter.MyLeaderData = new String(CryptoHelper.decrypt(text));
                        // Like the leader list but without a page count: the text is only cut
                        // after its last "}]".
                        starter.MyLeaderData = starter.MyLeaderData.substring(0, starter.MyLeaderData.lastIndexOf("}]") + 2);
                        starter.IsMyLeaderCatched = true;
                        starter.IsMyLeaderCatchedDataRecieved = true;
                        starter.MyLeaderResult();
                        return "";
                    case "GetWebData.php":
                        // A literal "none" reply skips parsing yet still reports success with
                        // GetLastData "1".
                        if (text.compareTo("none") != 0) {
                            if (text.trim().contentEquals("")) {
                                return HandleResult(0,"");
                            }
                            // entries are "<key>_dot_<value>" separated by "_htg_"
                            String entriesText = new String(CryptoHelper.decrypt(text));
                            // The text is cut at its last "_htg_", so anything after that
                            // separator is dropped. Example: "a_dot_1_htg_b_dot_2_htg_" becomes
                            // "a_dot_1_htg_b_dot_2", giving entries a=1 and b=2. With no
                            // separator, substring(0, -1) throws and the failure path sets
                            // GetLastData to "-1".
                            entriesText = entriesText.substring(0, entriesText.lastIndexOf("_htg_")).trim();
                            String[] data = entriesText.split("_htg_");
                            for (int i = 0; i < data.length; i++) {
                                if (data[i].trim() != "") {
                                    // Each entry splits on "_dot_"; an entry like "key_dot_"
                                    // yields one part and is skipped, and parts after the second
                                    // are ignored. Each pair is stored with SyncType.Sync.
                                    String[] pair = data[i].trim().split("_dot_");
                                    if (pair.length > 1) {
                                        starter.SetData(pair[0], pair[1], starter.SyncType.Sync);
                                    }
                                }
                            }
                        }
                        starter.GetLastData = "1";
                        starter.IsGetLastData = true;
                        return "";
                    case "RegisterUser.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        // The decrypted text is cut after its last "}" so only the JSON object
                        // reaches HandleRegister; with no "}" it becomes "", which the JSON parser
                        // rejects, ending in the failure path.
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        _text = HandleRegister(_text);
                        break;
                    case "MorefiSetReward.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        try {
                            // Any text containing "-1" counts as "-1"; otherwise it must parse as
                            // an int. A parse failure runs the failure path, which sets "-1" and
                            // the flag, and the decrypted text is still returned after the break.
                            if (_text.contains("-1")) {
                                CodeMoaref.moarefiSetRewardResult = "-1";
                            } else {
                                CodeMoaref.moarefiSetRewardResult = "1";
                                CodeMoaref.MorefiSetReward = Integer.parseInt(_text);
                            }
                            CodeMoaref.IsMoarefiSetReward = true;
                        } catch (Exception ex) {
                            HandleResult(0,"");
                        }
                        break;
                    case "getMorefiCount.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        try {
                            // Same rule as MorefiSetReward.php: "-1" anywhere in the text gives
                            // "-1", otherwise the parsed int goes to CodeMoaref.MorefiCount.
                            if (_text.contains("-1")) {
                                CodeMoaref.moarefiCountResult = "-1";
                            } else {
                                CodeMoaref.moarefiCountResult = "1";
                                CodeMoaref.MorefiCount = Integer.parseInt(_text);
                            }
                            CodeMoaref.IsMoarefiCount = true;
                        } catch (Exception ex) {
                            HandleResult(0,"");
                        }
                        break;
                    case "getMorefiCountAll.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        try {
                            // Same rule again, with the parsed int going to
                            // CodeMoaref.MorefiCountAll.
                            if (_text.contains("-1")) {
                                CodeMoaref.moarefiCountAllResult = "-1";
                            } else {
                                CodeMoaref.moarefiCountAllResult = "1";
                                CodeMoaref.MorefiCountAll = Integer.parseInt(_text);
                            }
                            CodeMoaref.IsMoarefiCountAll = true;
                        } catch (Exception ex) {
                            HandleResult(0,"");
                        }
                        break;
                    case "UploadAvatar.php":
                        // A successful upload writes "1" to the "ais" file without reading the
                        // reply text.
                        starter.writeFile(starter.FolderPathDt,"ais","1");
                        return "";
                    case "CodeMoarefUser.php":
                        CodeMoaref.CodeMoarefResult="-1";
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        try {
                            // Only exact "1", "-1", "-2" and "-3" are kept; any other decrypted
                            // text gives "-1".
                            if (_text.compareTo("-1")==0) {
                                CodeMoaref.CodeMoarefResult = "-1";
                            } else if (_text.compareTo("-2")==0) {
                                CodeMoaref.CodeMoarefResult = "-2";
                            } else if (_text.compareTo("1")==0) {
                                CodeMoaref.CodeMoarefResult = "1";
                            }
                            else if (_text.compareTo("-3")==0) {
                                CodeMoaref.CodeMoarefResult = "-3";
                            }else{
                                CodeMoaref.CodeMoarefResult = "-1";
                            }
                            CodeMoaref.IsCodeMoaref = true;
                        } catch (Exception ex) {
                            HandleResult(0,"");
                        }
                        break;
                    case "CheckPhone.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        // The text is cut after its last "}" and HandleRegisterCodeTaied reads its
                        // "cTaied" code into the login or register result.
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        _text = HandleRegisterCodeTaied(_text);
                        break;
                    case "getCodeTaied.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        // playerId is cleared in memory before parsing; this branch does not touch
                        // pid15.arp.
                        starter.playerId = "none";
                        try {
                            JSONObject json = new JSONObject(_text);
                            starter.CodeTaied = json.getString("cTaied");
                            // "cTaied" is stored locally and in act15.arp before it is parsed as a
                            // number, so a non-numeric value is saved and then parseInt throws
                            // into the generic catch, which runs the failure path.
                            starter.SetData("act15.arp", starter.CodeTaied, starter.SyncType.Local);
                            starter.writeFile(starter.FolderPathDt, "act15.arp", starter.CodeTaied);
                            int code = Integer.parseInt(starter.CodeTaied);
                            // "-2" and "-4" are passed through; every other integer gives "1".
                            if (code == -2) {
                                starter.CodeTaiedResendResult = "-2";
                            } else if (code == -4) {
                                starter.CodeTaiedResendResult = "-4";
                            } else {
                                starter.CodeTaiedResendResult = "1";
                            }
                            starter.IsGetCodeTaiedResend = true;
                        } catch (JSONException ex) {
                            return HandleResult(0,"");
                        } catch (Exception ex) {
                            HandleResult(0,"");
                        }
                        break;
                    case "LoginUserWithUserPass.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        // Both login pages cut the decrypted text after its last "}" and hand it
                        // to HandleLogin, which uses isLogin to choose the result target.
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        _text = HandleLogin(_text);
                        break;
                    case "LoginUser.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        _text = HandleLogin(_text);
                        break;
                    case "ForgetPassAuth.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        // Exact "-1" maps to "-3", exact "1" stays "1", and any other text becomes
                        // "-1"; GetPassWithPhone.php and SetPass.php below use the same mapping.
                        if (_text.trim().compareTo("-1") == 0)
                            ForgetPass.forgetPassAuthResult = "-3";
                        else if (_text.trim().compareTo("1") == 0)
                            ForgetPass.forgetPassAuthResult = "1";
                        else
                            ForgetPass.forgetPassAuthResult = "-1";
                        ForgetPass.IsForgetPassAuth = true;
                        return "";
                    case "GetPassWithPhone.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        if (_text.trim().compareTo("-1") == 0)
                            ForgetPass.getPassWithPhoneResult = "-3";
                        else if (_text.trim().compareTo("1") == 0)
                            ForgetPass.getPassWithPhoneResult = "1";
                        else
                            ForgetPass.getPassWithPhoneResult = "-1";
                        ForgetPass.IsGetPassWithPhone = true;
                        return "";
                    case "SetPass.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        if (_text.trim().compareTo("-1") == 0)
                            ForgetPass.setPassResult = "-3";
                        else if (_text.trim().compareTo("1") == 0)
                            ForgetPass.setPassResult = "1";
                        else
                            ForgetPass.setPassResult = "-1";
                        ForgetPass.IsSetPass = true;
                        return "";
                    case "LogOut.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        // The reply must hold all five keys pid, plname, plemail, plphone and
                        // code; a missing one throws JSONException to the outer catch, which
                        // reports "-2".
                        JSONObject dataLogOut = new JSONObject(_text);
                        String _pid = dataLogOut.getString("pid");
                        String _plname = dataLogOut.getString("plname");
                        String _plemail = dataLogOut.getString("plemail");
                        String _plphone = dataLogOut.getString("plphone");
                        String _code = dataLogOut.getString("code");
                        // A pid containing "none" reports "-2" and writes nothing. Otherwise
                        // ClearData runs first and the folders are recreated, so the files written
                        // next hold the identity from this reply.
                        if (!_pid.contains("none")) {
                            starter.ClearData();
                            starter.CreateFolders(AppContext);
                            String ndeviceid = starter.GetDeviceId(AppContext);
                            starter.writeFile(starter.FolderPathDt, "mcimn15.arp", ndeviceid);
                            starter.writeFile(starter.FolderPathDt, "pid15.arp", _pid);
                            starter.writeFile(starter.FolderPathDt, "nm15.arp", _plname);
                            // un15.arp receives plname too, since this reply is read without a
                            // username key.
                            starter.writeFile(starter.FolderPathDt,"un15.arp",_plname);
                            starter.writeFile(starter.FolderPathDt, "em15.arp", _plemail);
                            starter.writeFile(starter.FolderPathDt, "ph15.arp", _plphone);
                            // ac15.arp gets a fixed value here, not a reply field.
                            starter.writeFile(starter.FolderPathDt, "ac15.arp", "123456789");
                            starter.writeFile(starter.FolderPathDt, "codem15.arp", _code);
                            // md15.arp holds pid, name, phone and email joined without separators,
                            // e.g. "7", "n", "p", "e" gives "7npe", the same layout HandleRegister
                            // and HandleLogin write.
                            starter.writeFile(starter.FolderPathDt, "md15.arp", _pid + _plname + _plphone + _plemail);
                            // The server name and id file are refreshed only after all identity
                            // files are written.
                            starter.GetServerName(AppContext);
                            starter.writeIdFile();
                            register.LogOutResultv = "1";
                        } else {
                            register.LogOutResultv = "-2";
                        }
                        register.IsLogOut = true;
                        return "";
                    case "SetPhoneNoUser.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        // Phone and cTaied are written to files before cTaied is parsed, so a
                        // non-numeric value is stored and then reported as "-3" through the outer
                        // catch. "-2" stays "-2", "-3" and "-4" become "-3", and other integers
                        // give "1".
                        JSONObject dataPhoneNo = new JSONObject(_text);
                        String _phoneNo = dataPhoneNo.getString("plphone");
                        String _ctaied = dataPhoneNo.getString("cTaied");
                        starter.writeFile(starter.FolderPathDt, "ph15.arp", _phoneNo);
                        starter.writeFile(starter.FolderPathDt, "act15.arp", _ctaied);
                        int codeTaied = Integer.parseInt(_ctaied);
                        if (codeTaied == -2) {
                            edituserInfo.GetCodeTaiedSetPhoneNoResult = "-2";
                        } else if (codeTaied == -3) {
                            edituserInfo.GetCodeTaiedSetPhoneNoResult = "-3";
                        }else if (codeTaied == -4) {
                            edituserInfo.GetCodeTaiedSetPhoneNoResult = "-3";
                        }  else {
                            edituserInfo.GetCodeTaiedSetPhoneNoResult = "1";
                        }
                        edituserInfo.IsGetCodeTaiedSetPhoneNo = true;
                        return "";
                    case "GetDate.php":
                        // A reply containing "ok:" has every "ok:" removed and the rest stored as
                        // curDate, e.g. "ok:X" gives "X"; any other reply runs the failure path,
                        // which sets "-2", and the method returns "none".
                        if (text.compareTo("-1") == 0) {
                            starter.curDate = "-2";
                            starter.IsGetDate = true;
                            _text = starter.curDate;
                        } else {
                            String dt = text.trim();
                            if (dt.contains("ok:")) {
                                dt = dt.replace("ok:", "");
                                starter.curDate = dt;
                                starter.IsGetDate = true;
                                _text = starter.curDate;
                            } else {
                                HandleResult(0,"");
                            }
                        }
                        break;
                    case "GetTime.php":
                        // Same handling as GetDate.php, using the reply exactly as doInBackground
                        // trimmed it.
                        if (text.compareTo("-1") == 0) {
                            starter.curTime = "-2";
                            starter.IsGetTime = true;
                            _text = starter.curTime;
                        } else {
                            if (text.contains("ok:")) {
                                String dt = text.replace("ok:", "");
                                starter.curTime = dt;
                                starter.IsGetTime = true;
                                _text = starter.curTime;
                            } else {
                                HandleResult(0,"");
                            }
                        }
                        break;
                    case "ChangePass.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        try {
                            JSONObject json = new JSONObject(_text);
                            // The "result" string is stored without mapping; a reply without that
                            // key ends in the failure path with "-4".
                            starter.ChangePassResult = json.getString("result");
                            starter.IsChangePass = true;
                        } catch (JSONException ex) {
                            return HandleResult(0,"");
                        }
                        break;
                    case "ChangeNickName.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        try {
                            JSONObject json = new JSONObject(_text);
                            String nickNameResult = json.getString("result");
                           // The nickname is saved only when the result has no "-1" but contains
                           // "1", e.g. "1" saves it while "-1" and "0" do not; the raw result is
                           // reported either way.
                           if(!nickNameResult.contains("-1")) {
                               if(nickNameResult.contains("1")) {
                                   starter.writeFile(starter.FolderPathDt, "nm15.arp", newNickname);
                               }
                            }

                            edituserInfo.ChangeNickNameResult = nickNameResult;
                            edituserInfo.IsChangeNickName = true;
                        } catch (JSONException ex) {
                            return HandleResult(0,"");
                        }
                        break;
                    case "ChangeUsername.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        // Exact matches only: "-1" becomes "-3", "1" saves newusername to un15.arp
                        // and reports "1", "-2" stays, and anything else gives "-1". This page's
                        // decrypted text is not cut at a brace.
                        if (_text.compareTo("-1")==0) {
                           edituserInfo.ChangeUsernameResult = "-3";
                        } else if (_text.compareTo("1")==0) {
                            starter.writeFile(starter.FolderPathDt, "un15.arp", newusername);
                            edituserInfo.ChangeUsernameResult = "1";
                        }
                        else if (_text.compareTo("-2")==0) {
                            edituserInfo.ChangeUsernameResult = "-2";
                        }
                        else {
                            edituserInfo.ChangeUsernameResult = "-1";
                        }
                        edituserInfo.IsChangeUsername = true;
                        return "";
                    case "SetPhoneNo.php":
                        if (text.trim().contentEquals("")) {
                            return HandleResult(0,"");
                        }
                        _text = new String(CryptoHelper.decrypt(text));
                        _text = _text.substring(0, _text.lastIndexOf("}") + 1);
                        try {
                            JSONObject json = new JSONObject(_text);
                            String cTaied = json.getString("cTaied");
                            // cTaied is stored before mapping: "-1", "-2" and "-3" are kept, "-4"
                            // is reported as "-3", and any other value reports "1", sets "ccpn" to
                            // "1" and sets starter.CanSendCodeTaied.
                            starter.SetData("act15.arp", cTaied, starter.SyncType.Local);
                            starter.writeFile(starter.FolderPathDt, "act15.arp", cTaied);
                            if (cTaied.compareTo("-1") == 0) {
                                edituserInfo.SetPhoneNoResult = "-1";
                            } else if (cTaied.compareTo("-2") == 0) {
                                edituserInfo.SetPhoneNoResult = "-2";
                            } else if (cTaied.compareTo("-3") == 0) {
                                edituserInfo.SetPhoneNoResult = "-3";
                            } else if (cTaied.compareTo("-4") == 0) {
                                edituserInfo.SetPhoneNoResult = "-3";
                            } else {
                                edituserInfo.SetPhoneNoResult = "1";
                                starter.SetData("ccpn","1", starter.SyncType.Local);
                                starter.CanSendCodeTaied=true;
                            }
                            edituserInfo.IsSetPhoneNo = true;
                        } catch (JSONException ex) {
                            return HandleResult(0,"");
                        }
                        break;
                    // Every page name from doInBackground has a branch above, so only an unknown
                    // name lands here and writes nothing.
                    default:
                        return "";
                }
            } else {
                return "";
            }
        }catch (Exception ex)
        {
            // Any exception from a branch above becomes the page's failure values, and the
            // returned text becomes "" instead of "none".
            _text = "";
            HandleResult(0,"");
        }
        // Branches that break rather than return hand back _text, e.g. the decrypted JSON for the
        // account pages or "1" for a synced SyncWebData.php.
        return _text;
    }
    /**
     * Reads "cTaied" from the CheckPhone.php reply and reports it to login or register according
     * to isLogin. -2 stays "-2", -3 and -4 become "-3", and any other integer gives "1" and writes
     * the code to act15.arp. A JSONException runs the failure path; a non-numeric code throws
     * NumberFormatException to HandleResult's outer catch, which does the same.
     */
    public String HandleRegisterCodeTaied(String data)
    {

        // playerId is reset in memory before parsing; this method never writes pid15.arp.
        starter.playerId="none";
        try
        {
            JSONObject json = new JSONObject(data);
            starter.CodeTaied = json.getString("cTaied");
            if (isLogin) {
                int code = Integer.parseInt(starter.CodeTaied);
                if (code == -2) {
                    login.LoginResult = "-2";
                } else if (code == -3) {
                    login.LoginResult = "-3";
                }else if (code == -4) {
                    login.LoginResult = "-3";
                } else {
                    login.LoginResult = "1";
                    starter.writeFile(starter.FolderPathDt, "act15.arp", starter.CodeTaied);
                }
                login.IsLogin = true;
            }else
            {
                int code = Integer.parseInt(starter.CodeTaied);
                if (code == -2) {
                    register.RsgisterResult = "-2";
                } else if (code == -3) {
                    register.RsgisterResult = "-3";
                }else if (code == -4) {
                    register.RsgisterResult = "-3";
                } else {
                    register.RsgisterResult = "1";
                    starter.writeFile(starter.FolderPathDt, "act15.arp", starter.CodeTaied);
                }
                register.IsRegister = true;
            }
           return data;
        }catch (JSONException ex)
        {
            return HandleResult(0,"");
        }
    }
    /**
     * Parses the RegisterUser.php reply; all seven keys pid, plname, plemail, plphone, cTaied,
     * username and code must be present, or the JSONException sends it to the failure path.
     * register.withPass decides whether register.RsgisterResult and both flags are set, or
     * starter.CodeTaieResult and IsGetCodeTaied only.
     */
    public String HandleRegister(String data)
    {
        // Reset first, so a reply without "pid" leaves playerId as "none"; once parsed, the
        // in-memory player fields keep the reply values even when the code then reports a failure.
        starter.playerId="none";
        try
        {
            JSONObject json = new JSONObject(data);
             starter.playerId = json.getString("pid");
             starter.playerName = json.getString("plname");
             starter.playerEmail = json.getString("plemail");
             starter.playerPhoneNo = json.getString("plphone");
             starter.CodeTaied = json.getString("cTaied");
             starter.playerUserName = json.getString("username");
             starter.codeMoaref= json.getString("code");
            if (register.withPass) {
                // -2 gives "-2", -3 and -4 give "-3", and any other integer counts as success and
                // writes the identity files, with md15.arp holding pid, name, phone and email
                // concatenated.
                int code = Integer.parseInt(starter.CodeTaied);
                if (code == -2) {
                    register.RsgisterResult = "-2";
                } else if (code == -3) {
                    register.RsgisterResult = "-3";
                }else if (code == -4) {
                    register.RsgisterResult = "-3";
                } else {
                    register.RsgisterResult = "1";
                    starter.writeFile(starter.FolderPathDt, "pid15.arp", starter.playerId);
                    starter.writeFile(starter.FolderPathDt, "nm15.arp", starter.playerName);
                    starter.writeFile(starter.FolderPathDt, "em15.arp", starter.playerEmail);
                    starter.writeFile(starter.FolderPathDt, "ph15.arp", starter.playerPhoneNo);
                    starter.writeFile(starter.FolderPathDt, "ac15.arp", starter.CodeTaied);
                    starter.writeFile(starter.FolderPathDt, "un15.arp", starter.playerUserName);
                    starter.writeFile(starter.FolderPathDt, "codem15.arp", starter.codeMoaref);
                    starter.writeFile(starter.FolderPathDt, "md15.arp", starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail);
                }
                register.IsRegister = true;
                starter.IsGetCodeTaied = true;
            }else
            {
                // Same mapping and same file writes, but the result goes to starter.CodeTaieResult
                // and register.IsRegister is left untouched.
                int code = Integer.parseInt(starter.CodeTaied);
                if (code == -2) {
                    starter.CodeTaieResult = "-2";
                } else if (code == -3) {
                    starter.CodeTaieResult = "-3";
                }else if (code == -4) {
                    starter.CodeTaieResult = "-3";
                } else {
                    starter.CodeTaieResult = "1";
                    starter.writeFile(starter.FolderPathDt, "pid15.arp", starter.playerId);
                    starter.writeFile(starter.FolderPathDt, "nm15.arp", starter.playerName);
                    starter.writeFile(starter.FolderPathDt, "em15.arp", starter.playerEmail);
                    starter.writeFile(starter.FolderPathDt, "ph15.arp", starter.playerPhoneNo);
                    starter.writeFile(starter.FolderPathDt, "ac15.arp", starter.CodeTaied);
                    starter.writeFile(starter.FolderPathDt, "un15.arp", starter.playerUserName);
                    starter.writeFile(starter.FolderPathDt, "codem15.arp", starter.codeMoaref);
                    starter.writeFile(starter.FolderPathDt, "md15.arp", starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail);
                }
                starter.IsGetCodeTaied = true;
            }
            return data;
        }catch (JSONException ex)
        {
            return HandleResult(0,"");
        }
    }
    /**
     * Parses the LoginUser.php and LoginUserWithUserPass.php replies, which carry "plusername"
     * rather than "username". The code mapping is the reverse of registration: -2 gives "-3",
     * while -3 and -4 give "-2"; other integers succeed and write the identity files. isLogin
     * decides whether login.LoginResult or starter.CheckCodeTaiedResultLogin gets the result.
     */
    public String HandleLogin(String data)
    {
        String _code;
        starter.playerId="none";
        try
        {
            JSONObject json = new JSONObject(data);
            starter.playerId = json.getString("pid");
            starter.playerName = json.getString("plname");
            starter.playerEmail = json.getString("plemail");
            starter.playerPhoneNo = json.getString("plphone");
            starter.playerUserName=json.getString("plusername");
            // cTaied is parsed and printed back, so e.g. "007" is stored as "7"; a non-numeric
            // value throws past the JSONException catch to HandleResult's outer catch.
            int ctaied = Integer.parseInt(json.getString("cTaied"));
            starter.CodeTaied = String.valueOf( ctaied);
            _code=json.getString("code");
            if (isLogin) {
                int code = Integer.parseInt(starter.CodeTaied);
                if (code == -2) {
                    login.LoginResult = "-3";
                } else if (code == -3) {
                    login.LoginResult = "-2";
                }else if (code == -4) {
                    login.LoginResult = "-2";
                }  else {
                    login.LoginResult = "1";
                    // Folders are created before the identity files are written on a successful
                    // login.
                    starter.CreateFolders(AppContext);
                    starter.writeFile(starter.FolderPathDt, "pid15.arp", starter.playerId);
                    starter.writeFile(starter.FolderPathDt, "nm15.arp", starter.playerName);
                    starter.writeFile(starter.FolderPathDt, "em15.arp", starter.playerEmail);
                    starter.writeFile(starter.FolderPathDt, "ph15.arp", starter.playerPhoneNo);
                    starter.writeFile(starter.FolderPathDt, "ac15.arp", starter.CodeTaied);
                    starter.writeFile(starter.FolderPathDt, "un15.arp", starter.playerUserName);
                    starter.writeFile(starter.FolderPathDt, "codem15.arp", _code);
                    starter.writeFile(starter.FolderPathDt, "md15.arp", starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail);
                }
                login.IsLogin = true;
            }else
            {
                // The password-less branch writes the same identity files and also act15.arp with
                // the normalized code.
                int code = Integer.parseInt(starter.CodeTaied);
                if (code == -2) {
                    starter.CheckCodeTaiedResultLogin = "-3";
                } else if (code == -3) {
                    starter.CheckCodeTaiedResultLogin = "-2";
                }else if (code == -4) {
                    starter.CheckCodeTaiedResultLogin = "-2";
                } else {
                    starter.CheckCodeTaiedResultLogin = "1";
                    starter.writeFile(starter.FolderPathDt, "pid15.arp", starter.playerId);
                    starter.writeFile(starter.FolderPathDt, "ac15.arp", starter.CodeTaied);
                    starter.writeFile(starter.FolderPathDt, "act15.arp", starter.CodeTaied);
                    starter.writeFile(starter.FolderPathDt, "nm15.arp", starter.playerName);
                    starter.writeFile(starter.FolderPathDt, "em15.arp", starter.playerEmail);
                    starter.writeFile(starter.FolderPathDt, "ph15.arp", starter.playerPhoneNo);
                    starter.writeFile(starter.FolderPathDt, "ac15.arp", starter.CodeTaied);
                    starter.writeFile(starter.FolderPathDt, "un15.arp", starter.playerUserName);
                    starter.writeFile(starter.FolderPathDt, "codem15.arp", _code);
                    starter.writeFile(starter.FolderPathDt, "md15.arp", starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail);
                }
                starter.IsCheckCodeTaiedLogin = true;
            }
            return data;
        }catch (JSONException ex)
        {
            return HandleResult(0,"");
        }
    }
    /**
     * Builds an application/x-www-form-urlencoded body from every key of params, in the order
     * keys() yields them, joining pairs with "&" and encoding both sides as UTF-8 with URLEncoder,
     * which turns spaces into "+". Example: {"a":"x y","b":"1&2"} gives "a=x+y&b=1%262". An empty
     * object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // first suppresses the separator before the first pair only.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Values go through toString(), so a nested JSON value would be sent as its JSON text.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
    /**
     * Does nothing: results are delivered only through the static fields set in HandleResult, so
     * the string returned by doInBackground is discarded.
     */
    @Override
    protected void onPostExecute(String result) {


    }

    /**
     * AsyncTask calls this instead of onPostExecute when cancel() was called, once doInBackground
     * has returned, so these failure values overwrite anything the reply handler stored. It writes
     * the same values as HandleResult(0, ...) for every page except UploadAvatar.php, whose "ais"
     * file is left as it is.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        switch (PageName) {
            case "GetLeagueData.php":
                starter.GetLeagueDataResult = "none";
                starter.IsGetLeagueData = true;
                break;
            case "GetJoinLeagueData.php":
                starter.IsGetJoinLeagueData=true;
                starter.IsGetJoinLeagueDataBeg=false;
                break;
            case "GetLeagueSavedData.php":
                starter.LeagueSavedDataResult="none";
                starter.IsGetLeagueSavedData=true;
                starter.IsGetLeagueSavedDataBeg=false;
                break;
            case "SyncWebData.php":
                starter.IsSynced = false;
                starter.IsSyncedWeb = true;
                starter.SyncResult();
                break;
            case "SyncWebDataLeague.php":
                starter.IsSyncedLeague = false;
                starter.IsSyncedWebLeague = true;
                starter.SyncWebResult = "0";
                break;
            case "GetWebData.php":
                starter.GetLastData = "-1";
                starter.IsGetLastData = false;
                break;
            case "GetWebDataLeader.php":
                starter.IsLeaderCatched = false;
                starter.LeaderData = "none";
                starter.IsLeaderCatchedDataRecieved = true;
                starter.LeaderResult();
                break;
            case "GetWebDataReward.php":
                starter.RewardJsonText="none";
                starter.IsRewardCatched=false;
                starter.IsRewardCatchedDataRecieved = true;
                break;
            case "GetWebDataLeaderLeague.php":
                starter.IsLeaderLeagueCatched = false;
                starter.LeagueLeaderJsonText="none";
                starter.IsLeaderLeagueCatchedDataRecieved = true;
                break;
            case "SetWebDataReward.php":
                starter.SetRewardRes="0";
                starter.IsSetRewardCatchedDataRecieved = true;
                break;
            case "GetWebMyDataLeader.php":
                starter.IsMyLeaderCatched = false;
                starter.MyLeaderData = "none";
                starter.IsMyLeaderCatchedDataRecieved = true;
                starter.MyLeaderResult();
                break;
            case "RegisterUser.php":
                starter.CodeTaieResult = "-4";
                starter.IsGetCodeTaied = true;
                break;
            case "CheckPhone.php":
                if (isLogin) {
                    login.LoginResult = "-4";
                    login.IsLogin = true;
                } else {
                    register.RsgisterResult = "-4";
                    register.IsRegister = true;
                }
                break;
            case "getCodeTaied.php":
                starter.CodeTaiedResendResult = "-3";
                starter.IsGetCodeTaiedResend = true;
                break;
            case "ForgetPassAuth.php":
                ForgetPass.forgetPassAuthResult = "-3";
                ForgetPass.IsForgetPassAuth = true;
                break;
            case "GetPassWithPhone.php":
                ForgetPass.getPassWithPhoneResult = "-3";
                ForgetPass.IsGetPassWithPhone = true;
                break;
            case "SetPass.php":
                ForgetPass.setPassResult = "-3";
                ForgetPass.IsSetPass = true;
                break;
            case "LoginUserWithUserPass.php":
                login.LoginResult = "-3";
                login.IsLogin = true;
                break;
            case "getMorefiCount.php":
                CodeMoaref.moarefiCountResult = "-1";
                CodeMoaref.IsMoarefiCount = true;
                break;
            case "MorefiSetReward.php":
                CodeMoaref.moarefiSetRewardResult = "-1";
                CodeMoaref.IsMoarefiSetReward = true;
                break;
            case "getMorefiCountAll.php":
                CodeMoaref.moarefiCountAllResult = "-1";
                CodeMoaref.IsMoarefiCountAll = true;
                break;
            case "LoginUser.php":
                if (isLogin) {
                    login.LoginResult = "-3";
                    login.IsLogin = true;
                } else {
                    starter.CheckCodeTaiedResultLogin = "-3";
                    starter.IsCheckCodeTaiedLogin = true;
                }
                break;
            case "LogOut.php":
                register.LogOutResultv = "-2";
                register.IsLogOut = true;
                break;
            case "SetPhoneNoUser.php":
                edituserInfo.GetCodeTaiedSetPhoneNoResult = "-3";
                edituserInfo.IsGetCodeTaiedSetPhoneNo = true;
                break;
            case "GetDate.php":
                starter.curDate = "-2";
                starter.IsGetDate = true;
                break;
            case "GetTime.php":
                starter.curTime = "-2";
                starter.IsGetTime = true;
                break;
            case "ChangePass.php":
                starter.ChangePassResult = "-4";
                starter.IsChangePass = true;
                break;
            case "ChangeNickName.php":
                edituserInfo.ChangeNickNameResult = "-4";
                edituserInfo.IsChangeNickName = true;
                break;
            case "SetPhoneNo.php":
                edituserInfo.SetPhoneNoResult = "-4";
                edituserInfo.IsSetPhoneNo = true;
                break;
            case "ChangeUsername.php":
                edituserInfo.ChangeUsernameResult = "-4";
                edituserInfo.IsChangeUsername = true;
                break;
            case "CodeMoarefUser.php":
                CodeMoaref.CodeMoarefResult = "-4";
                CodeMoaref.IsCodeMoaref = true;
                break;
        }
    }
}
