/*
 * Registers the device with the ad server and stores the player profile it returns. onStartCommand
 * hands the work to a new thread and returns START_NOT_STICKY, so the system does not restart the
 * service after killing it. CancelEvent builds a GET URL from the device id, brand, model and an
 * md5 of them, reads pid, plname, plemail and plphone from the reply, and on success writes them
 * under starter.FolderPathDt and starts SendDataToServer. It needs starter.ServerName, which
 * GetServerName sets before starting this service, and it stops itself once the attempt ends.
 */
package arp.com.adok;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleUser extends Service {
    public HandleUser() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This sets the policy of the thread running onStartCommand, the main thread; the network
        // call itself runs on the thread below.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // the registration asks the server: off the main thread, so a slow server freezes no screen
        new Thread(new Runnable() {
            public void run() {
                CancelEvent();
            }
        }).start();
        return START_NOT_STICKY;
    }
    public void CancelEvent() {
        String imei = starter.GetDeviceId(getApplicationContext());
        String brand = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
        // Example: device id "123", brand "acme" and model "x1" give md5("123acmex1").
        String h = imei + brand + model;
        h = starter.md5(h);
        // Brand and model are URI-encoded but the device id is appended as is; phone, email and
        // name are always sent as "none".
        String url = "http://" + starter.ServerName +
                "/GamesData/ADok/v1.5/AddUser.php?imei=" + imei +
                "&BRAND=" + Uri.encode(brand) +
                "&MODEL=" + Uri.encode(model) +
                "&phoneno=none" +
                "&email=none" +
                "&Name=none" +
                "&h=" + h;
        String response = starter.getResponseText(url);
        String accountCode="";
        // Preset to "none" so a reply that fails to parse leaves the id marked as not registered,
        // and the check below skips all writes.
        starter.playerId = "none";
        JSONObject json1 = null;
        try {
            json1 = new JSONObject(response);
            starter.playerId = json1.getString("pid");
            starter.playerName = json1.getString("plname");
            starter.playerEmail = json1.getString("plemail");
            starter.playerPhoneNo = json1.getString("plphone");
            // Set only after all four keys parse, and stored in ac15.arp.
            accountCode="123456789";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any pid containing "none" counts as a failed registration.
        if (!(starter.playerId.contains("none"))) {
            starter.writeFile(starter.FolderPathDt, "mcimn15.arp", imei);
            // Writing pid15.arp makes GetServerName skip starting this service on later runs.
            starter.writeFile(starter.FolderPathDt, "pid15.arp", starter.playerId);
            starter.writeFile(starter.FolderPathDt, "nm15.arp", starter.playerName);
            starter.writeFile(starter.FolderPathDt, "un15.arp", starter.playerName);
            starter.writeFile(starter.FolderPathDt, "em15.arp", starter.playerEmail);
            starter.writeFile(starter.FolderPathDt, "ph15.arp", starter.playerPhoneNo);
            starter.writeFile(starter.FolderPathDt, "ac15.arp", accountCode);
            // The plain concatenation of id, name, phone and email, for example "17" + "ann" +
            // "555" + "a@b" gives "17ann555a@b".
            starter.writeFile(starter.FolderPathDt, "md15.arp", starter.playerId+starter.playerName+starter.playerPhoneNo+starter.playerEmail);

            new arp.com.adok.SendDataToServer(getApplicationContext()).execute();
        }
        // Reached on every path, so the service stops whether or not registration succeeded.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }
}
