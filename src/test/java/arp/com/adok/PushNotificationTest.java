/*
 * Follows push notifications from the connection to the status bar and on to the activities a tap
 * starts. The NotiTimerJS job, which the start schedules, connects to the test server; each
 * connection sends a JSON greeting with the player id and package, which hello and helloCount
 * search for. Queued notifications come over that connection. Each one is logged in notiDlv15.arp
 * and starts adokshownotification, which posts it to the status bar. Tests then send the
 * notification's content and action PendingIntents and follow the started activities and
 * ShowAlertActivity dialogs, comparing notilog15.arp through log. The connection runs on its own
 * thread, so every check polls with waitUntil, and @After drops all push clients.
 */
package arp.com.adok;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The push connection to the status bar, and what a tap on a notification does. */
public class PushNotificationTest extends LibraryTest {
    /**
     * A second package that is installed in one test; it is the target of notifications meant for
     * another app and the holder of the shared connection.
     */
    private static final String OTHER = "com.other.game";
    /**
     * Set by begin from the stored player id and the host package; hello and helloCount match
     * clients on pid.
     */
    private String pid, pkg;

    @After
    public void dropConnection() {
        server.dropPushClients();   // ends this test's connection, so no task is left reading it
    }

    @Test
    public void aQueuedNotificationReachesTheStatusBarAndIsLoggedAsDelivered() throws Exception {
        begin();
        // Removes the job the start scheduled, so the boot broadcast has to schedule it again
        // before runJob can find it.
        jobs().cancelAll();   // a reboot: BOOT_COMPLETED reaches notificationReciever, which schedules the job again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        connect();
        // The connection identifies itself with this app's package name.
        assertEquals(pkg, hello().getString("pkgName"));
        // the open connection does not hold up the game's other background tasks
        new File(starter.FolderPath, "cst15.arp").delete();
        new getCountry(host).execute();
        // The country lookup writes its file while the connection is still open, so the connection
        // is not holding up that task.
        waitUntil(() -> !starter.readFile(starter.FolderPath, "cst15.arp").isEmpty());

        server.queueNotification(pid, StandInServer.notification("41", pkg, "Hello", "A new level"));
        // Waits until the connection has logged the notification as delivered before the activity
        // it started is run.
        awaitDelivered(1);
        show(nextActivity());

        Notification n = notifications().getNotification(41);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new level", n.extras.getString(Notification.EXTRA_TEXT));
        // Posted on the adok channel.
        assertEquals("adok", n.getChannelId());
        // Each delivered entry carries the notification id under key 0.
        assertEquals("41", starter.readJson(starter.FolderPathDt, "notiDlv15.arp").getJSONObject(0).getString("0"));
        // A single log row with key 4 set to 0, written when the notification was shown.
        assertEquals("[{\"0\":\"41\",\"4\":\"0\"}]", log());
    }

    @Test
    public void aTapRunsTheNotificationsActionAndADialogButtonAsksFirst() throws Exception {
        begin();
        connect();
        // As this test checks, a button with actionType 3 first opens ShowAlertActivity with the
        // dialog texts, and answering yes with dialogActionType 9 dials dialogActionUrl.
        JSONObject btn = new JSONObject().put("id", "7").put("nId", "51").put("btnText", "Call").put("url", "")
                .put("icon", "").put("actionType", "3").put("dialogTitle", "Call us?").put("btnYesText", "Yes")
                .put("btnNoText", "No").put("dialogMessage", "We answer all day").put("dialogActionType", "9")
                .put("dialogActionUrl", "02155");
        // The notification's own actionType 5 with a url makes a tap on its body open that url in
        // an ACTION_VIEW intent.
        server.queueNotification(pid, StandInServer.notification("51", pkg, "Sale", "Open the shop")
                .put("actionType", "5").put("url", "http://shop.standin.example/sale").put("btns", new JSONArray().put(btn)));
        awaitDelivered(1);
        show(nextActivity());
        Notification n = notifications().getNotification(51);

        n.contentIntent.send();
        Intent web = nextActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://shop.standin.example/sale", web.getDataString());

        assertEquals("Call", n.actions[0].title);
        // The button's intent does not act at once: it starts ShowAlertActivity, which the test
        // has to set up so that the dialog is built.
        n.actions[0].actionIntent.send();
        Intent ask = nextActivity();
        assertEquals(ShowAlertActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(ShowAlertActivity.class, ask).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We answer all day", shadowOf(dialog).getMessage().toString());
        // The positive button carries out the dialog action, which here starts the dialer with the
        // tel: form of the number.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02155", dial.getDataString());
        // shown, tapped, button 7 tapped, dialog answered yes
        assertEquals("[{\"0\":\"51\",\"4\":\"0\"},{\"0\":\"51\",\"4\":\"1\"},{\"0\":\"51\",\"1\":\"7\",\"4\":\"2\"},{\"0\":\"51\",\"4\":\"3\"}]", log());
    }

    @Test
    public void smsAndEmailActionsWhoseDataLacksAPartStillOpenTheirScreens() throws Exception {
        begin();
        connect();
        // A mail app registered for mailto: so that the ACTION_SENDTO intent of the e-mail action
        // resolves to an activity.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.standin.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        // The e-mail data joins recipient and subject with _dot_; the checks below find the
        // recipient before it and the subject after it, with no body text given.
        JSONArray btns = new JSONArray().put(button("1", "11", "", "ask@standin.example_dot_Hi"))
                .put(button("2", "3", "10", "02155")).put(button("3", "3", "11", "ask@standin.example_dot_Hi"));
        server.queueNotification(pid, StandInServer.notification("52", pkg, "Write", "To us")
                .put("actionType", "10").put("url", "02155").put("btns", btns));
        awaitDelivered(1);
        show(nextActivity());
        Notification n = notifications().getNotification(52);

        n.contentIntent.send();   // an SMS with no body
        assertEquals("02155", nextActivity().getStringExtra("address"));
        n.actions[0].actionIntent.send();   // an e-mail with no text
        // The subject is the part of the data after _dot_.
        assertEquals("Hi", nextActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("02155", answerYes(n.actions[1]).getStringExtra("address"));   // the same, asked first
        assertEquals("ask@standin.example", answerYes(n.actions[2]).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aCopyAnotherPackagesNotificationAndAnotherTagAreNotShownHere() throws Exception {
        // The app's own tag; the notification tagged free below does not match it.
        starter.MyTag = "vip";
        begin();
        connect();
        JSONObject first = StandInServer.notification("61", pkg, "First", "Shown once");
        server.queueNotification(pid, first);
        // The same notification queued twice; the copy is not logged as delivered, so the four
        // queued messages produce three deliveries.
        server.queueNotification(pid, first);
        server.queueNotification(pid, StandInServer.notification("62", OTHER, "Theirs", "For the other game"));
        server.queueNotification(pid, StandInServer.notification("63", pkg, "Tagged", "For others").put("tagName", "free")
                .put("AdditionalData", new JSONArray().put(new JSONObject().put("dtKey", "promo").put("dtValue", "on"))));
        // Three deliveries: 61, 62 for the other package and 63.
        awaitDelivered(3);

        List<String> started = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            started.add(show(nextActivity()));
        Collections.sort(started);
        assertEquals("[" + pkg + ", " + pkg + ", " + OTHER + "]", started.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());   // none for the copy
        // The other package's notification is written to that package's queue file, n followed by
        // its package name and .arp, whose entries are separated by _htg_; its first entry has id
        // 62.
        assertEquals("62", new JSONObject(starter.readFile(starter.FolderPathDt, "n" + OTHER + ".arp").split("_htg_")[0]).getString("id"));
        // Only 61 is posted; 63 does not match MyTag, so it is not shown.
        assertEquals(1, notifications().size());
        assertEquals("First", notifications().getNotification(61).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("on", starter.GetData("promo"));   // the hidden one still hands on its data
    }

    @Test
    public void theJobLeavesTheConnectionToTheAppThatHoldsItAndTakesItOverWhenThatFallsSilent() throws Exception {
        begin();
        // An installed other package named in nas15.arp, with a time in lsttm15.arp of now, counts
        // as an app currently holding the connection.
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER;
        shadowOf(host.getPackageManager()).installPackage(other);
        starter.writeFile(starter.FolderPathDt, "nas15.arp", OTHER);
        starter.writeFile(starter.FolderPathDt, "lsttm15.arp", String.valueOf(System.currentTimeMillis()));
        // what the other app's connection queued for this one is shown by the job
        starter.writeFile(starter.FolderPathDt, "n" + pkg + ".arp", StandInServer.notification("71", pkg, "Queued", "By the other app") + "_htg_");

        // The job leaves the connection to that app: nas15.arp is unchanged, lstsnr15.arp stays
        // empty and no greeting arrives, but it still shows the entry queued for this package.
        runJob();
        assertEquals(OTHER, starter.readFile(starter.FolderPathDt, "nas15.arp"));
        assertEquals("", starter.readFile(starter.FolderPathDt, "lstsnr15.arp"));   // no connection started
        assertEquals("Queued", notifications().getNotification(71).extras.getString(Notification.EXTRA_TITLE));

        // A time 1001000 ms (about 16.7 minutes) in the past, old enough for the job to treat the
        // holder as silent.
        starter.writeFile(starter.FolderPathDt, "lsttm15.arp", String.valueOf(System.currentTimeMillis() - 1001000));
        new File(starter.FolderPathDt, "nrc15.arp").delete();
        runJob();
        // This run takes the connection over: nas15.arp now names this package and exactly one
        // greeting with this player id arrives.
        assertEquals(pkg, starter.readFile(starter.FolderPathDt, "nas15.arp"));
        waitUntil(() -> hello() != null);
        assertEquals(1, helloCount());
    }

    /** A notification button whose action (or, for a dialog, its yes answer) takes data. */
    private static JSONObject button(String id, String actionType, String dialogActionType, String data) throws Exception {
        return new JSONObject().put("id", id).put("nId", "1").put("btnText", "B" + id).put("url", data).put("icon", "")
                .put("actionType", actionType).put("dialogTitle", "Sure?").put("btnYesText", "Yes").put("btnNoText", "No")
                .put("dialogMessage", "Go on").put("dialogActionType", dialogActionType).put("dialogActionUrl", data);
    }

    /** Taps a dialog button and answers yes; returns what that starts. */
    private static Intent answerYes(Notification.Action a) throws Exception {
        // Starts ShowAlertActivity from the button, builds it so that its dialog exists, then
        // clicks yes and returns the activity that the answer starts.
        a.actionIntent.send();
        Robolectric.buildActivity(ShowAlertActivity.class, nextActivity()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return nextActivity();
    }

    @Test
    public void theServiceBeforeOHoldsOneConnectionAndOneTimerAndEndsBothWhenDestroyed() throws Exception {
        begin();
        // Timer threads from earlier tests may still exist, so the count is taken before the
        // service starts and compared with that.
        int timers = timerThreads();
        // The service form is started and destroyed here through its controller, without the job.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        service.startCommand(0, 1);
        waitUntil(() -> helloCount() == 1);
        service.startCommand(0, 2);   // a later start replaces the connection
        waitUntil(() -> helloCount() == 2);
        new File(starter.FolderPath, "cst15.arp").delete();   // the connection holds up no other task
        new getCountry(host).execute();
        waitUntil(() -> !starter.readFile(starter.FolderPath, "cst15.arp").isEmpty());
        // Two starts leave a single extra timer thread, because the second start replaced the
        // first connection.
        assertEquals(timers + 1, timerThreads());

        // Destroying the service stops its timer thread; a notification queued afterwards is given
        // 500 ms and is not delivered.
        service.destroy();
        waitUntil(() -> timerThreads() == timers);
        server.queueNotification(pid, StandInServer.notification("81", pkg, "Late", "After the service"));
        Thread.sleep(500);
        assertEquals(0, starter.readJson(starter.FolderPathDt, "notiDlv15.arp").length());
    }

    @Test
    public void anEntryThatCannotBeShownIsLoggedInDebug() throws Exception {
        // With IsDebug set, a failure to show an entry is written to the adokPlugLog log tag.
        starter.IsDebug = true;
        begin();
        // An LED colour of #zz cannot be parsed as a colour, so the entry cannot be shown.
        String queue = "n" + pkg + ".arp", bad = StandInServer.notification("91", pkg, "Bad", "Colour").put("ledColor", "#zz") + "_htg_";
        // The queue is rewritten before each of the three readers (the job, the NotiTimer service
        // and the activity), so each one gets the bad entry.
        starter.writeFile(starter.FolderPathDt, queue, bad);
        runJob();
        starter.writeFile(starter.FolderPathDt, queue, bad);
        Robolectric.buildService(NotiTimer.class).create().startCommand(0, 1);
        starter.writeFile(starter.FolderPathDt, queue, bad);
        Robolectric.buildActivity(adokshownotification.class).setup();
        int logged = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("adokPlugLog"))
            logged += l.msg.startsWith("SendNotif: ") ? 1 : 0;
        // One log line starting with SendNotif: for each of the three readers.
        assertEquals(3, logged);
    }

    /**
     * Counts live threads named Timer-, the default name that java.util.Timer gives its thread.
     */
    private static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            n += t.getName().startsWith("Timer-") ? 1 : 0;
        return n;
    }

    /**
     * Starts the library, then keeps the stored player id and the host package for the matching
     * and checks in each test.
     */
    private void begin() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        pid = starter.readFile(starter.FolderPathDt, "pid15.arp");
        pkg = host.getPackageName();
    }

    /**
     * Runs the job and waits until the connection's greeting for this player reaches the server.
     */
    private void connect() throws Exception {
        runJob();
        waitUntil(() -> hello() != null);
    }

    /** Runs the NotiTimerJS job that notificationReciever schedules, as the JobScheduler would. */
    private static void runJob() {
        // Runs pending main-looper work so that any scheduling done there has finished before the
        // pending job is read.
        ShadowLooper.idleMainLooper();
        // The pending job with id 0 must be NotiTimerJS, which shows that the start or the boot
        // broadcast scheduled it.
        assertEquals(NotiTimerJS.class.getName(), jobs().getPendingJob(0).getService().getClassName());
        // Calls onStartJob directly with null parameters, as the shadow scheduler does not run
        // jobs by itself.
        Robolectric.buildService(NotiTimerJS.class).create().get().onStartJob(null);
    }

    private static JobScheduler jobs() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * The first greeting with this player id, or null if none has arrived yet.
     */
    private JSONObject hello() {
        for (JSONObject h : server.pushClients())
            if (h.optString("playerId").equals(pid))
                return h;
        return null;
    }

    private int helloCount() {
        int n = 0;
        for (JSONObject h : server.pushClients())
            n += h.optString("playerId").equals(pid) ? 1 : 0;
        return n;
    }

    /** Runs adokshownotification when it is this app's; returns the package it was started for. */
    private static String show(Intent i) {
        // An activity for another package is only recorded and not run, since that package is not
        // this app; the class name is checked in both cases.
        if (i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
            Robolectric.buildActivity(adokshownotification.class, i).setup();
        assertEquals(adokshownotification.class.getName(), i.getComponent().getClassName());
        return i.getComponent().getPackageName();
    }

    /**
     * Waits until the connection has handled the queued messages (their delivery is its last write),
     * so that no activity reads the queue file while the connection's thread is rewriting it.
     */
    private static void awaitDelivered(int count) throws Exception {
        // The delivered log reaching the expected length is the signal that the connection has
        // finished with these messages.
        waitUntil(() -> starter.readJson(starter.FolderPathDt, "notiDlv15.arp").length() == count);
    }

    private static Intent nextActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] i = new Intent[1];
        // Polls for the next started activity and keeps it in the array, because the lambda can
        // only capture an effectively final variable.
        waitUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        return i[0];
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** notilog15.arp without its date and time. */
    private static String log() throws Exception {
        // Keys 2 and 3 (date and time) are dropped, and key 1 is dropped only when it holds -1, so
        // button taps keep their button id as in the expected strings.
        JSONArray a = starter.readJson(starter.FolderPathMe, "notilog15.arp");
        for (int i = 0; i < a.length(); i++) {
            a.getJSONObject(i).remove("2");
            a.getJSONObject(i).remove("3");
            if (a.getJSONObject(i).getString("1").equals("-1"))
                a.getJSONObject(i).remove("1");
        }
        return a.toString();
    }
}
