/*
 * Shows a dimmed full-screen loading screen with a logo, then picks the video campaign to play and
 * opens MainWin with it, or closes with a toast when no campaign is found. onCreate builds the
 * views and loads the logo from the cache folder, or downloads it. It then starts a timer whose
 * first tick does all the campaign work off the UI thread. That work either asks the server for a
 * campaign, with or without the stored campaign id, or rotates through the campaigns cached under
 * starter.FolderPathCh via GetFromStorage. The chosen campaign's values are copied into static
 * fields of starter. Each server answer is cached as one '#'-separated lvd15.arp record in that
 * campaign's folder, written with toCacheField and read back with fromCacheField.
 */
package arp.com.adok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the loading dialog and the logo view, and finishes itself once the timer work
 * has picked a campaign or failed to.
 */
public class LoadingPage extends Activity {


    /**
     * Shown from onCreate until MainWin is started; the paths below dismiss it only outside the
     * B4a environment.
     */
    ProgressDialog progress;
    RelativeLayout activityUI;
    ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StrictMode only exists after Froyo, so the check keeps older devices off the class.
        // permitAll lets the logo file read or download later in onCreate run on the main thread
        // without StrictMode penalties.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Screen size in dp, as pixels divided by density: for example, 1080 px at density 3.0
        // gives 360.
        Float screenHeight = Float.valueOf(dm.heightPixels / dm.density);
        Float screenWidth = Float.valueOf(dm.widthPixels / dm.density);

        activityUI = new RelativeLayout(this);

        RelativeLayout.LayoutParams lpActivityUI =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activityUI.setGravity(Gravity.CENTER);
        activityUI.setLayoutParams(lpActivityUI);

        // A full-size TextView used only as a black layer at alpha 180 of 255, added before the
        // logo so it sits behind it.
        TextView overLay = new TextView(this);
        RelativeLayout.LayoutParams lpOverLay =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overLay.setLayoutParams(lpOverLay);
        overLay.setBackgroundColor(Color.argb(180, 0, 0, 0));
        activityUI.addView(overLay);

        imgLogo = new ImageView(this);
        // With a 360 dp wide screen the logo is 288 wide, and 288 / 3.1411 ≈ 91.69 high, which
        // intValue truncates to 91.
        Double imageHeight = ((screenWidth * 0.8) / 3.1411);
        Double imageWidth = (screenWidth * 0.8);
        // On the same 360 by 640 screen, marginLeft is 144 + 72 = 216 and marginTop is 640 * 0.30
        // = 192.
        Double marginLeft = (imageWidth / 2) + (screenWidth * 0.2);
        Double marginTop = (screenHeight * 0.30);
        RelativeLayout.LayoutParams lpImgLogo =
                new RelativeLayout.LayoutParams(imageWidth.intValue(), imageHeight.intValue());
        lpImgLogo.leftMargin = marginLeft.intValue();
        lpImgLogo.topMargin = marginTop.intValue();
        imgLogo.setLayoutParams(lpImgLogo);
        imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        activityUI.addView(imgLogo);
        // addContentView places the layout over the activity's content without a setContentView
        // call.
        addContentView(activityUI, lpActivityUI);

        // Final so that the anonymous task below can cancel it after its first run.
        final Timer t = new Timer();
        // Dismisses any dialog this instance still holds before a new one replaces the field.
        if (progress != null) {
            progress.dismiss();
        }
        progress = new ProgressDialog(this);
        progress.setTitle("بارگذاری");
        progress.setMessage("در حال بار گذاری اطلاعات");
        // The user can't dismiss the dialog; it stays until the timer work dismisses it or the
        // activity finishes.
        progress.setCancelable(false);
        progress.show();

        Bitmap bmpLogo = null;
        // The logo is cached as the file adokLogo in the fls subfolder of starter.FolderPath. It
        // is decoded from there when present; otherwise starter.DownloadImage is given that same
        // folder and name.
        File f = new File(starter.FolderPath + File.separator + "fls", "adokLogo");
        if (f.exists()) {
            try {
                FileInputStream in = new FileInputStream(f);
                bmpLogo = BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
                bmpLogo = starter.DownloadImage(getApplicationContext(),
                        "http://adserver.example/GamesData/ADok/Files/adokLogo.png"
                        , starter.FolderPath + File.separator + "fls"
                        , "adokLogo");
            }
        } else {
            bmpLogo = starter.DownloadImage(getApplicationContext(),
                    "http://adserver.example/GamesData/ADok/Files/adokLogo.png"
                    , starter.FolderPath + File.separator + "fls"
                    , "adokLogo");
        }
        // A failed decode or download leaves bmpLogo null, and the ImageView then stays empty.
        if (bmpLogo != null) {
            imgLogo.setImageBitmap(bmpLogo);
        }


        // A one-element array, so the anonymous task can change the counter that a captured local
        // couldn't.
        final int[] runCount = {0};
        // The first tick comes after 3000 ms, then every 2000 ms. The first tick also cancels the
        // timer, so the body does its work once.
        t.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Runs on the timer's thread, so the network work stays off the UI thread
                new TimerTask() {
                    public void run() {
                        // Only the first tick does the work, and ends the timer
                        if (runCount[0] == 0) {
                            runCount[0] = 1;
                            t.cancel();
                            // Fetches the server name and app id first when either is still empty.
                            // starter.ServerName is checked again below to choose between the
                            // server and the cache.
                            if (starter.ServerName == "" || starter.appId == "") {
                                starter.GetServerName(getApplicationContext());
                            }
                            // The player id from pid15.arp goes into the request as it is. It is
                            // also sent in the h parameter as the md5 of the id followed by "arp".
                            String PlayerId = starter.readFile(starter.FolderPathDt, "pid15.arp");
                            String hPlayerId = starter.md5(PlayerId + "arp");

                            // Lower-cased with the English locale, so locale rules such as the
                            // Turkish dotless i don't change the text. Brand and model are
                            // Uri-encoded in the URL; the operator names only get the space
                            // replacement.
                            String brand = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                            String Model = Build.MODEL.toLowerCase(Locale.ENGLISH);
                            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            String NetworkOperatorName = manager.getNetworkOperatorName();
                            String SimOperatorName = manager.getSimOperatorName();

                            String DeviceSoftwareVersion = Build.VERSION.RELEASE;


                            String packageName = getApplicationContext().getPackageName();
                            // The api key comes from a file named after this app's package, for
                            // example com.example.game.arp, in starter.FolderPathDt.
                            String appId = starter.readFile(starter.FolderPathDt, packageName + ".arp");
                            int lastCampId = -1;
                            boolean getFromStorage = false;
                            // campid starts as "-1", meaning no campaign. lv15.arp holds the
                            // campaign to request by id; an empty or "0" value keeps "-1" and
                            // sends the flow to the request without an id, or to the cache.
                            starter.campid = "-1";
                            String lvl15 = starter.readFile(starter.FolderPathDt, "lv15.arp");
                            if (lvl15.compareTo("") == 0 || lvl15.compareTo("0") == 0) {
                                lvl15 = "-1";
                                getFromStorage = true;
                                starter.campid = lvl15;
                            } else {
                                starter.campid = lvl15;
                            }
                            // lvl15.arp is a different file from lv15.arp and holds the value sent
                            // as lastCampId. An empty or "0" value keeps -1, and Integer.parseInt
                            // throws on any other non-numeric content.
                            lvl15 = starter.readFile(starter.FolderPathDt, "lvl15.arp");
                            if (lvl15.compareTo("") == 0 || lvl15.compareTo("0") == 0) {
                                lvl15 = "-1";
                                getFromStorage = true;
                            } else {
                                lastCampId = Integer.parseInt(lvl15);
                            }

                            // The address comes from cst15.arp in starter.FolderPath rather than
                            // FolderPathDt, and is sent as -1 when missing. Its spaces become %20
                            // here, and the whole URL gets the same replacement again.
                            String address = starter.readFile(starter.FolderPath, "cst15.arp");
                            if (address.compareTo("") == 0 || address.compareTo("0") == 0) {
                                address = "-1";
                            }
                            address = address.replace(" ", "%20");

                            // There are three cases. A stored campaign with a known server is
                            // requested by id. A stored campaign with no server name falls back to
                            // the cache and may start MainWin right away. No stored campaign sets
                            // getFromStorage for the step after this branch.
                            if (starter.campid.compareTo("-1") != 0) {
                                if (starter.ServerName.compareTo("") != 0) {
                                    String myUrl;

                                    myUrl = "http://" + starter.ServerName + "/GamesData/ADok/getVideo.php?" +
                                            "playerId=" + PlayerId + "&apiKey=" + appId + "&address=" + address +
                                            "&Identifier=" + getApplicationContext().getPackageName() +
                                            "&lastCampId=" + lastCampId + "&campid=" + starter.campid + "&brand=" + Uri.encode(brand) +
                                            "&Model=" + Uri.encode(Model) + "&NetworkOperatorName=" + NetworkOperatorName +
                                            "&SimOperatorName=" + SimOperatorName + "&DeviceSoftwareVersion=" +
                                            DeviceSoftwareVersion + "&h=" + hPlayerId;
                                    myUrl = myUrl.replace(" ", "%20");
                                    String result;
                                    // The body is parsed as one JSON object. Each key read below
                                    // must be present, because getString throws JSONException on a
                                    // missing one, and the catch turns that into the fallback.
                                    result = starter.getResponseText(myUrl);
                                    JSONObject mainObject = null;
                                    try {
                                        mainObject = new JSONObject(result);

                                        String tempCampId = mainObject.getString("campId");
                                        // The id becomes a folder name under starter.FolderPathCh.
                                        // An id that doesn't name a direct child folder is
                                        // therefore handled like a bad answer.
                                        if (!isCampFolderName(tempCampId)) {
                                            throw new JSONException("campId");
                                        }

                                        starter.campid = tempCampId;

                                        starter.logoAdd = mainObject.getString("picAdd");
                                        starter.name = mainObject.getString("name");
                                        starter.description = mainObject.getString("description");
                                        starter.btnText = mainObject.getString("btnText");
                                        starter.btnKind = mainObject.getString("btnKind");
                                        starter.tablighKindId = mainObject.getString("tablighKindId");
                                        starter.vidAddress = mainObject.getString("vidAddress");
                                        starter.dateTimeUpd = mainObject.getString("datetimeUpd");
                                        starter.canSkip = mainObject.getString("canSkip");
                                        starter.ghalebId = mainObject.getString("ghalebId");
                                        starter.img1 = mainObject.getString("img1");
                                        starter.img2 = mainObject.getString("img2");
                                        starter.img3 = mainObject.getString("img3");
                                        starter.img4 = mainObject.getString("img4");
                                        starter.cafebazarLinkAnd = mainObject.getString("cafebazarLinkAnd");
                                        starter.playstoreLinkAnd = mainObject.getString("playstoreLinkAnd");
                                        starter.intentAnd = mainObject.getString("intentAnd");
                                        starter.linkAnd = mainObject.getString("linkAnd");
                                        starter.phonenoAnd = mainObject.getString("phonenoAnd");
                                        starter.smsAnd = mainObject.getString("smsAnd");
                                        starter.androidPkgName = mainObject.getString("androidPkgName");
                                        starter.vidOrientation = mainObject.getString("vidOrientation");

                                        // Fields are written in this order, positions 0 to 22,
                                        // which GetFromStorage reads back by position.
                                        // toCacheField escapes '#' inside values, so a value can't
                                        // add a separator.
                                        String data = toCacheField(starter.campid) + "#" + toCacheField(starter.logoAdd) + "#" + toCacheField(starter.name) + "#" + toCacheField(starter.description) + "#" + toCacheField(starter.btnText) + "#" + toCacheField(starter.btnKind) + "#" + toCacheField(starter.tablighKindId) + "#" + toCacheField(starter.vidAddress) + "#" + toCacheField(starter.dateTimeUpd) + "#" + toCacheField(starter.canSkip) + "#" + toCacheField(starter.ghalebId) + "#" + toCacheField(starter.img1) + "#" + toCacheField(starter.img2) + "#" + toCacheField(starter.img3) + "#" + toCacheField(starter.img4)
                                                + "#" + toCacheField(starter.cafebazarLinkAnd) + "#" + toCacheField(starter.playstoreLinkAnd) + "#" + toCacheField(starter.intentAnd) + "#" + toCacheField(starter.linkAnd) + "#" + toCacheField(starter.phonenoAnd) + "#" + toCacheField(starter.smsAnd) + "#" + toCacheField(starter.androidPkgName) + "#" + toCacheField(starter.vidOrientation);
                                        // Stored as lvd15.arp in the folder named by the campaign
                                        // id.
                                        starter.writeFile(starter.FolderPathCh + File.separator + starter.campid, "lvd15.arp", data);
                                    } catch (JSONException e1) {
                                        // A bad answer clears the campaign and falls through to
                                        // the request below, which sends no campid.
                                        starter.campid = "-1";
                                        getFromStorage = true;
                                    }
                                } else {
                                    // With no server name a cached campaign is loaded. On success
                                    // the playback flags are reset and MainWin starts at once, and
                                    // return skips every later step.
                                    if (GetFromStorage()) {
                                        // Resets the VidAdverHandler flags for show, click and
                                        // skip before the new showing.
                                        VidAdverHandler.IsShowCompelete = false;
                                        VidAdverHandler.IsClicked = false;
                                        VidAdverHandler.IsSkiped = false;

                                        final Intent intent = new Intent(getApplicationContext(), MainWin.class);
                                        // In the B4a environment the intent gets
                                        // FLAG_ACTIVITY_NEW_TASK and the dialog isn't dismissed
                                        // here; otherwise the dialog is dismissed first.
                                        if (starter.DevelopEnv == starter.DevelopEnvironments.B4a) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        } else {
                                            if (progress != null) {
                                                progress.dismiss();
                                            }
                                        }
                                        // Started from starter.currentActivity rather than from
                                        // this activity, which then finishes.
                                        starter.currentActivity.startActivity(intent);
                                        LoadingPage.this.finish();
                                        return;
                                    } else {
                                        getFromStorage = true;
                                    }
                                }
                            } else {
                                getFromStorage = true;
                            }
                            // Reached after a missing stored campaign, a failed request by id, or
                            // a failed cache load, and only with a known server name. Without a
                            // server name the cache is tried instead, for a second time when the
                            // branch above already failed.
                            if (getFromStorage && starter.ServerName.compareTo("") != 0) {
                                // The same request without campid and with deviType=and; the
                                // campaign comes from the answer's campId.
                                String myUrl = "http://" + starter.ServerName + "/GamesData/ADok/getVideo.php?" +
                                        "playerId=" + PlayerId + "&address=" + address + "&apiKey=" + appId +
                                        "&Identifier=" + getPackageName() + "&lastCampId=" + lastCampId +
                                        "&brand=" + Uri.encode(brand) + "&Model=" + Uri.encode(Model) + "&NetworkOperatorName=" + NetworkOperatorName +
                                        "&SimOperatorName=" + SimOperatorName + "&DeviceSoftwareVersion=" + DeviceSoftwareVersion
                                        + "&deviType=and&h="
                                        + hPlayerId;

                                String result;
                                myUrl = myUrl.replace(" ", "%20");
                                result = starter.getResponseText(myUrl);
                                JSONObject mainObject = null;
                                try {
                                    mainObject = new JSONObject(result);

                                    String tempCampId = mainObject.getString("campId");
                                    if (!isCampFolderName(tempCampId)) {
                                        throw new JSONException("campId");
                                    }
                                    starter.campid = tempCampId;
                                    starter.logoAdd = mainObject.getString("picAdd");
                                    starter.name = mainObject.getString("name");
                                    starter.description = mainObject.getString("description");
                                    starter.btnText = mainObject.getString("btnText");
                                    starter.btnKind = mainObject.getString("btnKind");
                                    starter.tablighKindId = mainObject.getString("tablighKindId");
                                    starter.vidAddress = mainObject.getString("vidAddress");
                                    starter.dateTimeUpd = mainObject.getString("datetimeUpd");
                                    starter.canSkip = mainObject.getString("canSkip");
                                    starter.ghalebId = mainObject.getString("ghalebId");
                                    starter.img1 = mainObject.getString("img1");
                                    starter.img2 = mainObject.getString("img2");
                                    starter.img3 = mainObject.getString("img3");
                                    starter.img4 = mainObject.getString("img4");
                                    starter.cafebazarLinkAnd = mainObject.getString("cafebazarLinkAnd");
                                    starter.playstoreLinkAnd = mainObject.getString("playstoreLinkAnd");
                                    starter.intentAnd = mainObject.getString("intentAnd");
                                    starter.linkAnd = mainObject.getString("linkAnd");
                                    starter.phonenoAnd = mainObject.getString("phonenoAnd");
                                    starter.smsAnd = mainObject.getString("smsAnd");
                                    starter.androidPkgName = mainObject.getString("androidPkgName");
                                    starter.vidOrientation = mainObject.getString("vidOrientation");

                                    String data = toCacheField(starter.campid) + "#" + toCacheField(starter.logoAdd) + "#" + toCacheField(starter.name) + "#" + toCacheField(starter.description) + "#" + toCacheField(starter.btnText) + "#" + toCacheField(starter.btnKind) + "#" + toCacheField(starter.tablighKindId) + "#" + toCacheField(starter.vidAddress) + "#" + toCacheField(starter.dateTimeUpd) + "#" + toCacheField(starter.canSkip) + "#" + toCacheField(starter.ghalebId) + "#" + toCacheField(starter.img1) + "#" + toCacheField(starter.img2) + "#" + toCacheField(starter.img3) + "#" + toCacheField(starter.img4)
                                            + "#" + toCacheField(starter.cafebazarLinkAnd) + "#" + toCacheField(starter.playstoreLinkAnd) + "#" + toCacheField(starter.intentAnd) + "#" + toCacheField(starter.linkAnd) + "#" + toCacheField(starter.phonenoAnd) + "#" + toCacheField(starter.smsAnd) + "#" + toCacheField(starter.androidPkgName) + "#" + toCacheField(starter.vidOrientation);

                                    // This path creates the campaign folder before writing, since
                                    // the id comes from the answer and its folder may not exist
                                    // yet.
                                    File tempFile = new File(starter.FolderPathCh + File.separator + starter.campid);
                                    if (!tempFile.exists())
                                        tempFile.mkdirs();
                                    starter.writeFile(starter.FolderPathCh + File.separator + starter.campid, "lvd15.arp", data);
                                } catch (JSONException e1) {
                                    // A bad answer leaves campid at -1, which ends in the toast
                                    // below; the cache isn't tried after this request fails.
                                    starter.campid = "-1";
                                }
                            } else if (getFromStorage) {
                                // With no server name, the cached campaigns are the only source.
                                GetFromStorage();
                            }
                            // Any campaign loaded by the steps above leads to MainWin; "-1" or an
                            // empty id means none was found.
                            if (starter.campid.compareTo("-1") != 0 && starter.campid.compareTo("") != 0) {
                                VidAdverHandler.IsShowCompelete = false;
                                VidAdverHandler.IsClicked = false;
                                VidAdverHandler.IsSkiped = false;

                                Intent intent = new Intent(getApplicationContext(), MainWin.class);
                                if (starter.DevelopEnv == starter.DevelopEnvironments.B4a) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                } else {
                                    if (progress != null) {
                                        progress.dismiss();
                                    }
                                }
                                starter.currentActivity.startActivity(intent);
                                LoadingPage.this.finish();
                            } else {
                                // The toast has to be posted to the UI thread; finish() follows
                                // right away without waiting for it.
                                LoadingPage.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getBaseContext(), "نیاز به برقراری اینترنت", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                LoadingPage.this.finish();
                            }
                        }
                    }
                }.run();
            }
        }, 3000, 2000);
    }

    // A campaign id names a folder directly inside the campaign cache folder
    private static boolean isCampFolderName(String campId) {
        // Both paths are made canonical, which resolves '.' and '..', and the id's folder must
        // have the cache folder as its parent. For example, "42" gives FolderPathCh/42 and passes,
        // while "../x" or "a/b" resolve elsewhere and fail.
        try {
            File base = new File(starter.FolderPathCh).getCanonicalFile();
            File dir = new File(base, campId).getCanonicalFile();
            return base.equals(dir.getParentFile());
        } catch (IOException e) {
            // A path that can't be resolved counts as not a campaign folder.
            return false;
        }
    }

    // A campaign value as stored between the '#' separators of lvd15.arp, and back
    static String toCacheField(String value) {
        // '%' is escaped before '#' so the '%' of a new %23 isn't escaped again: "5%#a" becomes
        // "5%25%23a".
        return value.replace("%", "%25").replace("#", "%23");
    }

    static String fromCacheField(String field) {
        // Undone in reverse order: "5%25%23a" gives "5%25#a" and then "5%#a". A stored "a%2523",
        // from "a%23", holds no "%23", so only %25 changes and "a%23" comes back.
        return field.replace("%23", "#").replace("%25", "%");
    }

    // Loads the next cached campaign after the one shown last and remembers the choice
    public static boolean GetFromStorage() {
        // The rotation state lives in two files in starter.FolderPathDt: lvo15.arp holds the id of
        // the campaign loaded last, and lvoi15.arp holds its index in the folder listing.
        String path = starter.FolderPathDt;
        String oldCampid = "-1";
        int i = 0;
        final String lastCampId = starter.readFile(path, "lvo15.arp");

        if (lastCampId.compareTo("") == 0) {
            oldCampid = "-1";
        } else {
            oldCampid = lastCampId;
        }
        String oi = starter.readFile(path, "lvoi15.arp");
        if (oi.compareTo("") == 0) {
            oi = "0";
            i = 0;
        } else {
            // Integer.parseInt throws on a non-numeric index file.
            i = Integer.parseInt(oi);
        }

        File[] directories;
        File f = new File(starter.FolderPathCh);
        // Only subfolders of the cache folder count, and each is one campaign folder named by its
        // id.
        directories = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // Starts one past the stored index and wraps to 0: with 3 folders and a stored index of 2,
        // i becomes 0.
        i++;
        if (i >= directories.length) {
            i = 0;
        }
        // With one folder or none, nothing is loaded and false is returned, even when a single
        // folder holds a full record.
        if (directories.length > 1) {
            for (int j = 0; j < directories.length; j++) {
                // A folder is passed over when its name equals oldCampid, which starts as the last
                // shown id and then follows the folder tried last. For example, with folders [7,
                // 9, 12] and 9 shown last at index 1, i becomes 2; 12 differs, and a full record
                // there is loaded with the files set to 12 and 2.
                if (directories[i].getName().compareTo(oldCampid) != 0) {
                    oldCampid = directories[i].getName();
                    String data = starter.readFile(starter.FolderPathCh + File.separator + oldCampid, "lvd15.arp");

                    if (data.compareTo("") != 0) {
                        // Splits the record into the positional fields written by toCacheField and
                        // unescapes each one.
                        String[] dArr = data.split("#");
                        for (int k = 0; k < dArr.length; k++) {
                            dArr[k] = fromCacheField(dArr[k]);
                        }

                        // At least 23 parts are needed to fill every field. String.split drops
                        // trailing empty strings, so a record whose last values are empty yields
                        // fewer parts and isn't used.
                        if (dArr.length > 22) {
                            starter.campid = dArr[0];
                            starter.logoAdd = dArr[1];
                            starter.name = dArr[2];
                            starter.description = dArr[3];
                            starter.btnText = dArr[4];
                            starter.btnKind = dArr[5];
                            starter.tablighKindId = dArr[6];
                            starter.vidAddress = dArr[7];
                            starter.dateTimeUpd = dArr[8];
                            starter.canSkip = dArr[9];
                            starter.ghalebId = dArr[10];
                            starter.img1 = dArr[11];
                            starter.img2 = dArr[12];
                            starter.img3 = dArr[13];
                            starter.img4 = dArr[14];
                            starter.cafebazarLinkAnd = dArr[15];
                            starter.playstoreLinkAnd = dArr[16];
                            starter.intentAnd = dArr[17];
                            starter.linkAnd = dArr[18];
                            starter.phonenoAnd = dArr[19];
                            starter.smsAnd = dArr[20];
                            starter.androidPkgName = dArr[21];
                            starter.vidOrientation = dArr[22];

                            // The choice is saved before returning, so the next call starts after
                            // this folder.
                            starter.writeFile(path, "lvo15.arp", starter.campid);
                            starter.writeFile(path, "lvoi15.arp", String.valueOf(i));
                            return true;
                        } else {
                            // An incomplete record moves i here and again at the end of the loop
                            // body, so i advances by two before the next try.
                            i++;
                            if (i >= directories.length) {
                                i = 0;
                            }
                        }
                    }
                }
                // Moves to the next index, wrapping to 0; the loop runs at most directories.length
                // times.
                i++;
                if (i >= directories.length) {
                    i = 0;
                }
            }
        }
        // Reached when no other folder yields a full record; the campaign fields in starter keep
        // their earlier values.
        return false;

    }
}
