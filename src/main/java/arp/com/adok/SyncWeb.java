/*
 * Runs one synchronous pass each time the service is started, then stops itself. When the device
 * is online, the pass creates the data folders and reconciles the stored server name with
 * starter.ServerName. If apid15.arp holds a usable id and a server name is known, it drains
 * several pending files and hands their contents to SendDataToServer. Each drained file is cleared
 * right after it is read. Without a usable id, the pass asks starter.GetServerName instead.
 */
package arp.com.adok;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncWeb extends Service {
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported. The service is only ever started.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // When offline, the service stops at once, touches no files, and does not ask to be
            // restarted.
            if (!starter.isInternetAvailable(getApplicationContext()))
            {
                stopSelf();
                return START_NOT_STICKY;
            }

            starter.CreateFolders(getApplicationContext());


            String OldServername = starter.readFile(starter.FolderPathDt, "lstserv15.arp");
            String currentPN = getPackageName();
            starter.CreateFolders(getApplicationContext());
            String tmpPName = getApplicationContext().getPackageName();

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
            {
                // onStartCommand runs on the main thread. Permitting everything in StrictMode
                // lifts the disk and network checks for that thread. StrictMode exists only from
                // Gingerbread on, which the version test ensures.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            String oldserver = starter.readFile(starter.FolderPathDt, "lstserv15.arp");
            // A non-empty in-memory name wins and is saved when it differs from the file.
            // Otherwise the saved name fills the empty field. For example, with memory "" and file
            // "s1", ServerName becomes "s1". With memory "s2" and file "s1", the file is rewritten
            // as "s2".
            if(starter.ServerName.compareTo("")!=0)
                    {
                        if(starter.ServerName.compareTo(oldserver)!=0)
                        {
                            starter.writeFile(starter.FolderPathDt, "lstserv15.arp", starter.ServerName);
                        }
                    }
                    else
                    {
                        if(oldserver.compareTo("")!=0)
                        {
                            starter.ServerName=oldserver;
                        }
                    }

            String ApId = starter.readFile(starter.FolderPathMe, "apid15.arp");
            // The values "", "none" and "-1" all count as no id. In that case the else branch
            // fetches the server name and nothing is sent.
            if(ApId.compareTo("")!=0 && ApId.compareTo("none")!=0 && ApId.compareTo("-1")!=0)
            {
                if(starter.ServerName.compareTo("")!=0)
                {
                //Vid
                boolean needtosend = false;
                String installedVidAdvs="";
                String vidAdvLogs = starter.readFile(starter.FolderPathDt, "vidadv15.arp");
                // The file is cleared straight after reading, so a later pass does not pick up the
                // same entries again.
                starter.writeFile(starter.FolderPathDt, "vidadv15.arp", "");

                if (vidAdvLogs.compareTo("") != 0 && vidAdvLogs.compareTo("none") != 0) {
                    needtosend = true;
                }


                //ViDa int
                String ViDaInt = starter.readFile(starter.FolderPathDt, "vidadvi15.arp");
                starter.writeFile(starter.FolderPathDt, "vidadvi15.arp", "");

                if (ViDaInt.compareTo("") != 0 && ViDaInt.compareTo("none") != 0) {

                    // vidadvi15.arp holds an object with an array under "v". Each entry's field
                    // "3" is checked with isAppInstalled. For example, with three entries of which
                    // one is installed, the installed one goes into installedVidAdvs to be sent,
                    // and the other two are written back for a later check.
                    JSONObject ViDaIntjsonObj = new JSONObject(ViDaInt);

                    JSONArray ViDaIntjson;
                    if (ViDaIntjsonObj.has("v")) {
                        ViDaIntjson = ViDaIntjsonObj.getJSONArray("v");

                        JSONArray newDisabledVidadvis = new JSONArray();
                        JSONArray VidadvisToSave = new JSONArray();
                        for (int i = 0; i < ViDaIntjson.length(); i++) {
                            JSONObject explrObject = ViDaIntjson.getJSONObject(i);


                            if (starter.isAppInstalled(getApplicationContext(), explrObject.get("3").toString())) {

                                JSONObject allAds = new JSONObject();
                                allAds.put("0", explrObject.get("0"));//appid
                                allAds.put("1", explrObject.get("1"));//VidId
                                allAds.put("2", explrObject.get("2"));//chance

                                allAds.put("3", explrObject.get("3"));

                                VidadvisToSave.put(allAds);
                            } else {
                                JSONObject DisabledVidadvis = new JSONObject();
                                DisabledVidadvis.put("0", explrObject.get("0"));//appid
                                DisabledVidadvis.put("1", explrObject.get("1"));//VidId
                                DisabledVidadvis.put("2", explrObject.get("2"));//chance

                                DisabledVidadvis.put("3", explrObject.get("3"));//package name

                                newDisabledVidadvis.put(DisabledVidadvis);
                            }
                        }

                        // If every entry's package is installed, nothing is written back, and the
                        // file stays empty after the clear above.
                        if (newDisabledVidadvis.length() > 0) {
                            JSONObject disabledVidadvisObj = new JSONObject();
                            disabledVidadvisObj.put("v", newDisabledVidadvis);
                            starter.writeFile(starter.FolderPathDt, "vidadvi15.arp",disabledVidadvisObj.toString());
                        }

                        if (VidadvisToSave.length() > 0) {
                            installedVidAdvs = VidadvisToSave.toString();
                        }
                    }
                }

                if (installedVidAdvs.compareTo("") != 0 && installedVidAdvs.compareTo("none") != 0) {
                    needtosend = true;
                }




                //Run times
                String runTimes = starter.readFile(starter.FolderPathDt + File.separator + currentPN, "tmn15.arp");
                // The run-time and install files live in a subfolder named after the package.
                starter.writeFile(starter.FolderPathDt + File.separator + currentPN, "tmn15.arp", "");

                if (runTimes.compareTo("") != 0 && runTimes.compareTo("none") != 0) {
                    needtosend = true;
                }


                //install date
                String ins = starter.readFile(starter.FolderPathDt + File.separator + currentPN, "ins15.arp");
                // The install stamp is written only once, as yyyyMMdd#HHmm, for example eight date
                // digits then "#1407". It is always sent with the rest, but it does not set
                // needtosend by itself.
                if (ins.compareTo("") == 0 || ins.compareTo("none") == 0) {
                    Calendar cal = Calendar.getInstance();
                    String Today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
                    String CurrentTime = new SimpleDateFormat("HHmm", Locale.US).format(cal.getTime());
                    ins = Today + "#" + CurrentTime;
                    starter.writeFile(starter.FolderPathDt + File.separator + currentPN, "ins15.arp", ins);
                }

                //Notis log
                String notilogs = starter.readFile(starter.FolderPathMe, "notilog15.arp");
                starter.writeFile(starter.FolderPathMe, "notilog15.arp", "");
                // Any one non-empty source is enough to trigger a send. When nothing is pending,
                // no request is made.
                if (notilogs.compareTo("") != 0 && notilogs.compareTo("none") != 0) {
                    needtosend = true;
                }

                if (needtosend) {
                    // SyncWeb reads no deliveries (notiDlv15.arp), so that field goes empty
                    new SendDataToServer(getApplicationContext()).execute(new String[]{vidAdvLogs, installedVidAdvs, "", runTimes, ins, notilogs});
                }

                }
            }
            else
            {
                // This is reached only when no usable id is stored.
                starter.GetServerName(getBaseContext());

            }
        } catch (Exception e) {

        }

        // Every path ends here, including a swallowed exception, so the service never keeps
        // running after a pass.
        stopSelf();

        return START_NOT_STICKY;
    }
}
