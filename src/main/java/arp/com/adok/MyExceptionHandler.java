/*
 * Records uncaught exceptions in JSON files, then passes each one on to the handler that was the
 * default when this one was built. Each crash recomputes the ADoK folder tree, on external storage
 * when starter.CheckFileAccessPermission allows and in the app's files folder otherwise, and
 * creates any missing folder. Log15.arp in the per-package log folder keeps one entry per distinct
 * message and stack trace, with a counter. A file named after that entry's id keeps one
 * date-and-time record per occurrence.
 */
package arp.com.adok;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context appContext;
    private String pkg = "";
    private String FolderPath, FolderPathCh, FolderPathDt, FolderPathMe, FolderPathLog;
    /**
     * Set once in the constructor and never a MyExceptionHandler, so chaining can't loop between
     * two instances.
     */
    private Thread.UncaughtExceptionHandler previous;

    /**
     * Only stores its arguments and captures the current default handler; installing this one as
     * the default is left to the caller.
     */
    public MyExceptionHandler(Context context, String packageName) {
        appContext = context;
        pkg = packageName;
        // the handler this one replaces (the system's, which ends the process); a repeated start keeps the first one's
        previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof MyExceptionHandler)
            previous = ((MyExceptionHandler) previous).previous;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        StringWriter stackTrace = new StringWriter();
        // The full trace text, together with the message, identifies an error. A null message is
        // stored as an empty string so the comparison below can run.
        e.printStackTrace(new PrintWriter(stackTrace));
        String errStackTrace = stackTrace.toString();
        String errMessage = e.getMessage() == null ? "" : e.getMessage();
        Calendar c = Calendar.getInstance();
        // Date as yyyyMMdd and time as HHmmss, with US digits, both taken from one Calendar
        // reading.
        String DateNow = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
        String TimeNow = new SimpleDateFormat("HHmmss", Locale.US).format(c.getTime());
        String rootPath = null;
        if (starter.CheckFileAccessPermission(appContext)) {
            rootPath = Environment.getExternalStorageDirectory().getPath();
        } else {
            rootPath = appContext.getFilesDir().getPath();
        }
        FolderPath = rootPath + File.separator + "ADoK";
        File f = new File(FolderPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        FolderPathCh = rootPath + File.separator + "ADoK" + File.separator + "ch";
        f = new File(FolderPathCh);
        if (!f.exists()) {
            f.mkdirs();
        }
        FolderPathDt = rootPath + File.separator + "ADoK" + File.separator + "dt";
        f = new File(FolderPathDt);
        if (!f.exists()) {
            f.mkdirs();
        }
        FolderPathMe = rootPath + File.separator + "ADoK" + File.separator + "dt" + File.separator + appContext.getPackageName();
        f = new File(FolderPathMe);
        if (!f.exists()) {
            f.mkdirs();
        }
        FolderPathLog = rootPath + File.separator + "ADoK" + File.separator + "log" + File.separator + appContext.getPackageName();
        f = new File(FolderPathLog);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Keep only the main log file and the occurrences not sent yet
        File[] logFolderList = f.listFiles();
        for (int i = 0; logFolderList != null && i < logFolderList.length; i++) {
            // A file is removed when it isn't Log15.arp and starter.readJson returns an empty
            // array for it.
            if (logFolderList[i].getName().compareTo("Log15.arp") != 0 && starter.readJson(FolderPathLog, logFolderList[i].getName()).length() == 0) {
                logFolderList[i].delete();
            }
        }
        // A new error's id is the current time in milliseconds. A repeated error reuses its stored
        // id, so its occurrences keep collecting in one file.
        long errorId = System.currentTimeMillis();
        String appVer = "0";
        int appVerCode = 0;
        // If the package info can't be read, the version name stays "0" and the code stays 0.
        try {
            appVer = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            appVerCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            JSONArray logJsonArr = starter.readJson(FolderPathLog, "Log15.arp");
            JSONArray updatedLog = new JSONArray();
            JSONObject mainObject, subObject;
            boolean newError = true;
            // Entries use the keys "0" to "6": id, ADoK version, app version name, version code,
            // message, stack trace and count. Every entry is copied into updatedLog, and the
            // matching one has its count raised.
            for (int i = 0; i < logJsonArr.length(); i++) {
                subObject = logJsonArr.getJSONObject(i);
                long logId = Long.parseLong(subObject.get("0").toString().trim());
                String adokVer = subObject.get("1").toString().trim();
                String appV = subObject.get("2").toString().trim();
                String appVC = subObject.get("3").toString().trim();
                String err = subObject.get("4").toString().trim();
                String stack = subObject.get("5").toString().trim();
                int count = Integer.parseInt(subObject.get("6").toString().trim());
                // A repeated error only increments its counter
                if (err.compareTo(errMessage) == 0 && stack.compareTo(errStackTrace.trim()) == 0) {
                    // Both traces are compared trimmed, so whitespace at either end doesn't split
                    // one error into two entries.
                    count = count + 1;
                    subObject.put("6", String.valueOf(count));
                    newError = false;
                    errorId = logId;
                }
                updatedLog.put(subObject);
            }
            if (newError) {
                subObject = new JSONObject();
                subObject.put("0", errorId);
                subObject.put("1", starter.adokVersion);
                subObject.put("2", appVer);
                subObject.put("3", appVerCode);
                subObject.put("4", errMessage);
                subObject.put("5", errStackTrace);
                // The count is stored as a string and read back with Integer.parseInt.
                subObject.put("6", "1");
                updatedLog.put(subObject);
            }

            // The occurrence file is named by the error id, as <errorId>.arp, and gains one record
            // per crash.
            JSONArray occurrences = starter.readJson(FolderPathLog, errorId + ".arp");

            mainObject = new JSONObject();
            mainObject.put("0", errorId);
            mainObject.put("1", DateNow);
            mainObject.put("2", TimeNow);
            occurrences.put(mainObject);
            starter.writeJson(FolderPathLog, errorId + ".arp", occurrences);

            starter.writeJson(FolderPathLog, "Log15.arp", updatedLog);


        } catch (JSONException je) {
            je.printStackTrace();
        }
        // Passes the crash on after logging, so the previous handler's behaviour is kept; a
        // JSONException above doesn't stop this step.
        if (previous != null)
            previous.uncaughtException(t, e);
    }
}
