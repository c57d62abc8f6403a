/*
 * Sets up and holds the library's shared state. Start fixes the folder paths first, since every
 * readFile and writeFile builds on FolderPathDt or FolderPathMe and these stay empty until
 * CreateFolders runs; it then starts the GetServerName task, the services and the crash handler,
 * and only then sets CanUse. Each stored value is a file of AESCrypt text under SecretKey, and
 * readFile turns any failure into "", so the key/value store, the ad log and the login check all
 * read a missing file as empty. The ...Result methods map an arrived flag and an outcome flag to
 * "2", "1" or "0", with "-1" before Start. CreateSchedulesNoStart picks AlarmManager or
 * JobScheduler by API level, and CreateSchedules adds an immediate first run.
 */
package arp.com.adok;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.scottyab.aescrypt.AESCrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The library's static facade: the game calls Start with its Activity and API key, then the
 * other static methods, and polls the ...Result() methods. State lives in these fields and in
 * the *.arp files under the folders that CreateFolders sets.
 */
public class starter {
    public enum SyncType { Local, Sync }
    public enum DevelopEnvironments { B4a }
    public enum CodeTaiedResults { NotInitialized, none, Loading, success, Fail, Incorrect }

    /**
     * readFile, writeFile and CryptoHelper all derive their keys from this; with another value,
     * files written before read back as "".
     */
    public static final String SecretKey = "YOUR_SECRET_KEY";
    public static final String adokVersion = "1.5";
    public static boolean IsDebug = false;
    /**
     * Stays false until Start has finished, and the ...Result methods answer "-1" while it does.
     */
    public static boolean CanUse = false;
    public static Activity currentActivity;
    public static DevelopEnvironments DevelopEnv;
    public static String apiKey = "", Identifier = "", appId = "", ServerName = "", ServerIP = "", MyTag = "";
    public static String FolderPath = "", FolderPathCh = "", FolderPathDt = "", FolderPathMe = "", FolderPathLog = "";
    /**
     * Taken once, when the class loads.
     */
    public static int PID = android.os.Process.myPid();
    public static int runId;

    // player
    public static String playerId = "", playerName = "", playerUserName = "", playerEmail = "", playerPhoneNo = "";
    public static String ShareCode = "", codeMoaref = "";
    public static boolean CanSkipReg = false, JustCodeTaied = false;

    // request state set by SendDataPost
    public static boolean CanSendCodeTaied = false;
    public static long startTimeCodeTaied;
    public static String CodeTaied = "", CodeTaieResult = "", CodeTaiedResendResult = "", CheckCodeTaiedResultLogin = "", ChangePassResult = "";
    public static boolean IsGetCodeTaied, IsGetCodeTaiedResend, IsCheckCodeTaiedLogin, IsChangePass;
    public static boolean IsSynced, IsSyncedWeb, IsSyncedLeague, IsSyncedWebLeague;
    public static String SyncWebResult = "", GetLastData = "";
    public static boolean IsGetLastData;
    public static String LeaderData = "", MyLeaderData = "", LeagueLeaderJsonText = "", RewardJsonText = "", SetRewardRes = "";
    public static int LeaderPageCount;
    public static boolean IsLeaderCatched, IsLeaderCatchedDataRecieved, IsMyLeaderCatched, IsMyLeaderCatchedDataRecieved;
    public static boolean IsLeaderLeagueCatched, IsLeaderLeagueCatchedDataRecieved, IsRewardCatched, IsRewardCatchedDataRecieved, IsSetRewardCatchedDataRecieved;
    public static String GetLeagueDataResult = "", GetJoinLeagueDataResult = "", LeagueSavedDataResult = "";
    public static boolean IsGetLeagueData, IsGetJoinLeagueData, IsGetJoinLeagueDataBeg, IsGetLeagueSavedData, IsGetLeagueSavedDataBeg;
    public static String curDate = "", curTime = "";
    public static boolean IsGetDate, IsGetTime;

    // the campaign that LoadingPage fills and MainWin shows
    public static String campid = "", logoAdd = "", name = "", description = "", btnText = "", btnKind = "", tablighKindId = "";
    public static String canSkip = "", ghalebId = "", vidAddress = "", dateTimeUpd = "", img1 = "", img2 = "", img3 = "", img4 = "";
    public static String cafebazarLinkAnd = "", playstoreLinkAnd = "", intentAnd = "", linkAnd = "", phonenoAnd = "", smsAnd = "";
    public static String androidPkgName = "", vidOrientation = "", oriantation = "";
    public static boolean canSkipAdvs = false;

    /** The start: the game calls this once with its Activity and its API key. */
    public static void Start(Activity activity, String ApiKey) {
        // Paths must be set before anything reads a file, and CanUse goes last so polling callers
        // see "-1" until everything has been started.
        currentActivity = activity;
        apiKey = ApiKey;
        Identifier = activity.getPackageName();
        Context c = activity.getApplicationContext();
        CreateFolders(c);
        GetServerName(c);
        c.startService(new Intent(c, ScheduleAll.class));
        c.startService(new Intent(c, RunDuration.class));
        new getCountry(c).execute();
        // Replaces the default handler for every thread of the process that has none of its own.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(c, Identifier));
        CanUse = true;
    }

    public static void CreateFolders(Context c) {
        // External storage is used only with write permission and mounted media, otherwise the
        // app's private files folder, so files written under one choice are not found under the
        // other.
        String s = CheckFileAccessPermission(c) ? Environment.getExternalStorageDirectory().getPath() : c.getFilesDir().getPath();
        FolderPath = s + File.separator + "ADoK";
        FolderPathCh = FolderPath + File.separator + "ch";
        FolderPathDt = FolderPath + File.separator + "dt";
        // dt itself is not keyed by package, while Me and log are.
        FolderPathMe = FolderPathDt + File.separator + c.getPackageName();
        FolderPathLog = FolderPath + File.separator + "log" + File.separator + c.getPackageName();
        for (String p : new String[]{FolderPath, FolderPathCh, FolderPathDt, FolderPathMe, FolderPathLog})
            CheckDirectoryExist(p);
    }

    public static boolean CheckFileAccessPermission(Context c) {
        return c.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void CheckDirectoryExist(String path) {
        File f = new File(path);
        // If mkdirs cannot create the folder, nothing is reported here; later reads give "" and
        // writes print a stack trace.
        if (!f.exists())
            f.mkdirs();
    }

    /** Files hold AESCrypt.encrypt(SecretKey, value), as LoginActivity writes them. */
    public static String readFile(String folder, String fileName) {
        try {
            RandomAccessFile f = new RandomAccessFile(new File(folder, fileName), "r");
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            f.close();
            // A missing file and text that does not decrypt both give "", so callers cannot tell
            // an empty value from an absent one.
            return AESCrypt.decrypt(SecretKey, new String(b, "UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    public static void writeFile(String folder, String fileName, String value) {
        try {
            CheckDirectoryExist(folder);
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            // Replaces the whole file; errors are printed, not thrown, so callers learn nothing of
            // a failed write.
            out.write(AESCrypt.encrypt(SecretKey, value).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONArray readJson(String folder, String fileName) {
        try {
            // A missing file gives "", which fails to parse and yields an empty array.
            return new JSONArray(readFile(folder, fileName));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static void writeJson(String folder, String fileName, JSONArray value) {
        writeFile(folder, fileName, value.toString());
    }

    /** A per-app key/value store in FolderPathMe; values synced from the server land here too. */
    public static void SetData(String key, String value, SyncType type) {
        try {
            // Reads the whole object, sets one key and writes it all back; an empty file starts a
            // new object.
            String old = readFile(FolderPathMe, "kv15.arp");
            JSONObject all = old.isEmpty() ? new JSONObject() : new JSONObject(old);
            writeFile(FolderPathMe, "kv15.arp", all.put(key, value).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String GetData(String key) {
        try {
            // A missing file, bad JSON or an absent key all give "".
            return new JSONObject(readFile(FolderPathMe, "kv15.arp")).getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /** Removes the stored player identity. */
    public static void ClearData() {
        // Only these eight files in FolderPathDt go; the key/value store in FolderPathMe is kept,
        // and a file that does not exist is skipped without error.
        for (String n : new String[]{"pid15.arp", "nm15.arp", "un15.arp", "em15.arp", "ph15.arp", "ac15.arp", "codem15.arp", "md15.arp"})
            new File(FolderPathDt, n).delete();
        playerId = playerName = playerUserName = playerEmail = playerPhoneNo = "";
    }

    public static void writeIdFile() {
        // SendDataToServer reads this file back as the apikey field.
        writeFile(FolderPathDt, Identifier + ".arp", apiKey);
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // %02x prints each byte, negative ones too, as two lowercase hex digits, so the result
            // is always 32 characters, or "" if hashing fails.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** ANDROID_ID, or an id made once and kept in mcimn15.arp where the device has none. */
    public static String GetDeviceId(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (id != null && !id.isEmpty())
            return id;
        id = readFile(FolderPathDt, "mcimn15.arp");
        if (id.isEmpty()) {
            // 16 hex characters from a random UUID without dashes; writing them back makes later
            // calls return the same id.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            writeFile(FolderPathDt, "mcimn15.arp", id);
        }
        return id;
    }

    /** The process importance of the package: 100 foreground, 300 service, ..., 0 not running. */
    public static int isAppRunning(Context c, String pkg) {
        List<ActivityManager.RunningAppProcessInfo> l = ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // A null list or no process named exactly pkg gives 0; otherwise the first match's
        // importance is returned.
        if (l != null)
            for (ActivityManager.RunningAppProcessInfo p : l)
                if (p.processName.equals(pkg))
                    return p.importance;
        return 0;
    }

    public static boolean isAppInstalled(Context c, String pkg) {
        try {
            // Flags 0 ask for no extra data: only whether the package exists matters.
            c.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInternetAvailable(Context c) {
        NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True means a network is connected, not that the server is reachable.
        return n != null && n.isConnected();
    }

    /** False for no player and for the anonymous players that HandleUser (123456789) and the login screen's skip (11111) write. */
    public static boolean IsLogined() {
        String ac = readFile(FolderPathDt, "ac15.arp");
        // The stored value must exist and be none of "-1", "123456789" or "11111".
        return !ac.isEmpty() && !ac.equals("-1") && !ac.equals("123456789") && !ac.equals("11111");
    }

    public static String getResponseText(String url) {
        return LoginActivity.getResponseText(url);
    }

    public static Bitmap DownloadImage(Context c, String url, String folder, String fileName) {
        // Calls doInBackground directly, so the download runs and blocks on the calling thread.
        return new DownloadImageTask(null, folder, fileName, c).doInBackground(url);
    }

    public static void GetServerName(Context c) {
        // Returns at once; the lookup runs as an AsyncTask.
        new GetServerName(c).execute();
    }

    public static void ShowAdv() {
        VidAdverHandler.ShowAdv();
    }

    public static String AdvsResult() {
        return VidAdverHandler.AdvsResult();
    }

    /**
     * Adds an ad event (0 view started, 1 view completed, 2 click, 3 install to check) of the
     * current campaign to vidadv15.arp, or for "3" to the pending install checks in vidadvi15.arp,
     * as {"v":[...]} for SyncWebJS to upload.
     */
    public static boolean AddVideoAdvLog(String code, String date, String time) {
        try {
            // Code "3" goes to its own file; all other codes share vidadv15.arp.
            String file = code.equals("3") ? "vidadvi15.arp" : "vidadv15.arp";
            String old = readFile(FolderPathDt, file);
            JSONObject all = old.isEmpty() ? new JSONObject().put("v", new JSONArray()) : new JSONObject(old);
            // For code "1" with date D and time T this adds
            // {"0":appId,"1":campid,"2":"1","3":D,"4":T}; for "3" it adds
            // {"0":appId,"1":campid,"2":"D#T","3":androidPkgName}.
            JSONObject o = new JSONObject().put("0", appId).put("1", campid).put("2", code.equals("3") ? date + "#" + time : code);
            all.getJSONArray("v").put(code.equals("3") ? o.put("3", androidPkgName) : o.put("3", date).put("4", time));
            writeFile(FolderPathDt, file, all.toString());
            // Set only once parsing has succeeded and writeFile has returned.
            if (code.equals("2"))
                VidAdverHandler.IsClicked = true;
            // Also true when the write itself failed, since writeFile swallows its own errors;
            // false only for JSON errors such as an unreadable stored object.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** "-1" before the start, "2" while waiting, then "1" synced or "0" failed. */
    public static String SyncResult() {
        if (!CanUse)
            return "-1";
        // IsSyncedWeb marks that an answer has arrived and IsSynced its outcome; LeaderResult and
        // MyLeaderResult follow the same pattern with their own flags.
        return IsSyncedWeb ? (IsSynced ? "1" : "0") : "2";
    }

    public static String LeaderResult() {
        if (!CanUse)
            return "-1";
        return IsLeaderCatchedDataRecieved ? (IsLeaderCatched ? "1" : "0") : "2";
    }

    public static String MyLeaderResult() {
        if (!CanUse)
            return "-1";
        return IsMyLeaderCatchedDataRecieved ? (IsMyLeaderCatched ? "1" : "0") : "2";
    }

    /** Arms the background work and starts it now. */
    public static void CreateSchedules(Context c) {
        // Arming first and then firing each receiver or service once means the first run does not
        // wait a full period.
        CreateSchedulesNoStart(c);
        c.sendBroadcast(new Intent(c, notificationReciever.class));
        // Below Lollipop the sync runs as a service, matching the alarm branch of
        // CreateSchedulesNoStart; crash reports have their own split at N.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            c.startService(new Intent(c, SyncWeb.class));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
            c.sendBroadcast(new Intent(c, CrashReportRec.class));
    }

    /** Arms the background work (again) without starting any of it now. */
    public static void CreateSchedulesNoStart(Context c) {
        long period = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // Fixed request codes 0, 1 and 2 with FLAG_UPDATE_CURRENT make a repeated call replace the
        // same alarms instead of adding more.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // RTC alarms do not wake the device; the first fires one period, 15 minutes, from now.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + period, period,
                PendingIntent.getBroadcast(c, 0, new Intent(c, notificationReciever.class), flags));
        JobScheduler js = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Fixed job ids, 1 for sync and 2 for crash reports, mean scheduling again replaces the
        // existing job; persisted jobs survive a reboot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            js.schedule(new JobInfo.Builder(1, new ComponentName(c, SyncWebJS.class)).setPeriodic(period).setPersisted(true).build());
        else
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + period, period,
                    PendingIntent.getService(c, 1, new Intent(c, SyncWeb.class), flags));
        // Crash reports use a job only above N, one level later than sync, and an alarm-driven
        // broadcast otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
            js.schedule(new JobInfo.Builder(2, new ComponentName(c, CrashReportJS.class)).setPeriodic(period).setPersisted(true).build());
        else
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + period, period,
                    PendingIntent.getBroadcast(c, 2, new Intent(c, CrashReportRec.class), flags));
    }
}
