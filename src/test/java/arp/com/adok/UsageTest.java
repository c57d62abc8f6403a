/*
 * Checks that usage logs, run durations, crash reports and the country lookup reach the server and
 * that the local files follow. Logs are written through the library, then freshProcess resets the
 * statics as a new process would. A job or service is then run and the test waits for the server
 * to record the upload, so the job must reload everything from files. Tests where the server
 * refuses an upload (app id 999) check that the data stays on disk until a later run succeeds. The
 * server lives for the whole class, so counts are taken before each step and the new records are
 * read from that index on.
 */
package arp.com.adok;

import android.app.Application;
import android.app.job.JobService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Usage statistics, crash reports and the country lookup reaching the stand-in. */
public class UsageTest extends LibraryTest {

    /**
     * Creates the job service and calls onStartJob with null parameters, as these jobs are run
     * without the system scheduler.
     */
    private static void runJob(Class<? extends JobService> c) {
        Robolectric.buildService(c).create().get().onStartJob(null);
    }

    /** The uploads that carried logs (HandleUser's and NotiTimer's sends carry none). */
    private static List<Map<String, String>> logUploads() {
        // Drops uploads without a d0 entry, which leaves only those that carried the logs.
        List<Map<String, String>> l = server.uploads();
        l.removeIf(u -> !u.containsKey("d0"));
        return l;
    }

    /** An uncaught exception on a thread of the app, from this one line (so the same message gives the same crash). */
    private static void crash(String message) throws Exception {
        // Each crash throws from this same line, so two crashes with the same message have
        // matching stack traces.
        Thread t = new Thread(() -> { throw new IllegalStateException(message); });
        t.start();
        // Joining waits for the thread to end after the default handler has dealt with the
        // exception, so the crash is logged before this returns.
        t.join();
    }

    /**
     * The first log row whose key 4 equals the message, or null if none matches.
     */
    private static JSONObject entry(JSONArray log, String message) throws Exception {
        for (int i = 0; i < log.length(); i++)
            if (log.getJSONObject(i).getString("4").equals(message))
                return log.getJSONObject(i);
        return null;
    }

    @Test
    public void syncWebJSUploadsTheAdAndNotificationLogsAndEmptiesTheFiles() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // The campaign id that AddVideoAdvLog puts in key 1 of the ad row.
        starter.campid = "7";
        starter.AddVideoAdvLog("1", "20240101", "1200");
        Application app = RuntimeEnvironment.getApplication();
        // Sends the receiver a tap on notification 55, which writes a row to notilog15.arp.
        new NotificationStarter().onReceive(app, new Intent(app, NotificationStarter.class).putExtra("NotiId", "55")
                .putExtra("NotiType", "5").putExtra("type", "notiBase").putExtra("url", "http://example.com/"));
        String pid = starter.readFile(starter.FolderPathDt, "pid15.arp");
        int n = logUploads().size();   // the stand-in lives per class
        // The upload below has to read the app id, player id and logs from files, since the
        // statics are reset here.
        freshProcess();

        runJob(SyncWebJS.class);
        waitUntil(() -> logUploads().size() == n + 1);
        Map<String, String> u = logUploads().get(n);
        assertEquals("100", u.get("appId"));
        assertEquals(pid, u.get("playerId"));
        // The first ad row has the campaign id under key 1 and the first AddVideoAdvLog argument
        // under key 2.
        JSONObject view = new JSONObject(u.get("d0")).getJSONArray("v").getJSONObject(0);
        assertEquals("7", view.getString("1"));
        assertEquals("1", view.getString("2"));
        // d5 carries the notification log with notification 55 under key 0.
        assertEquals("55", new JSONArray(u.get("d5")).getJSONObject(0).getString("0"));
        assertTrue(u.get("d3").startsWith("["));                 // this install's run times
        assertEquals(starter.readFile(starter.FolderPathMe, "ins15.arp"), u.get("d4"));
        // After a successful upload the ad, notification and run-time files are emptied.
        assertEquals("", starter.readFile(starter.FolderPathDt, "vidadv15.arp"));
        assertEquals("", starter.readFile(starter.FolderPathMe, "notilog15.arp"));
        assertEquals("", starter.readFile(starter.FolderPathMe, "tmn15.arp"));

        // SyncWeb, its form before L, hands its logs on the same way
        starter.AddVideoAdvLog("2", "20240101", "1201");
        // The service is driven through onStartCommand instead of onStartJob.
        Robolectric.buildService(SyncWeb.class).create().startCommand(0, 1);
        waitUntil(() -> logUploads().size() == n + 2);
        u = logUploads().get(n + 1);
        assertEquals("2", new JSONObject(u.get("d0")).getJSONArray("v").getJSONObject(0).getString("2"));
        // d2 is sent empty because nothing was logged for it.
        assertEquals("", u.get("d2"));
        assertEquals("", starter.readFile(starter.FolderPathDt, "vidadv15.arp"));
    }

    @Test
    public void aFailedUploadPutsTheLogsBackForTheNextJob() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        starter.campid = "8";
        starter.AddVideoAdvLog("1", "20240102", "1300");
        String appId = starter.readFile(starter.FolderPathMe, "apid15.arp");
        starter.writeFile(starter.FolderPathMe, "apid15.arp", "999");   // the server refuses the upload
        // With app id 999 the server refuses the upload; the wait ends once vidadv15.arp holds
        // data.
        runJob(SyncWebJS.class);
        waitUntil(() -> !starter.readFile(starter.FolderPathDt, "vidadv15.arp").isEmpty());

        int n = logUploads().size();
        starter.writeFile(starter.FolderPathMe, "apid15.arp", appId);
        runJob(SyncWebJS.class);
        waitUntil(() -> logUploads().size() == n + 1);
        // After the real id is restored, the next run uploads the row that the refused run left
        // behind, with campaign id 8.
        assertEquals("8", new JSONObject(logUploads().get(n).get("d0")).getJSONArray("v").getJSONObject(0).getString("1"));
    }

    @Test
    public void aNewRunDurationRunStoresThePreviousRunsTime() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // right after a tick of the 3 s counter, so the next one is far off
        waitUntil(() -> !starter.readFile(starter.FolderPathMe, "lsrop15.arp").equals("0"));
        String counted = starter.readFile(starter.FolderPathMe, "lsrop15.arp");
        String ranOn = starter.readFile(starter.FolderPathMe, "ldtrop15.arp");
        // The second start adds a row to tmn15.arp with this process id under key 6, the previous
        // run's counted time under key 0 and the value from ldtrop15.arp under key 1.
        freshProcess();
        start(StandInServer.DEFAULT_API_KEY);

        JSONArray runs = starter.readJson(starter.FolderPathMe, "tmn15.arp");
        JSONObject row = runs.getJSONObject(runs.length() - 1);
        assertEquals(String.valueOf(starter.PID), row.getString("6"));
        assertEquals(counted, row.getString("0"));
        assertEquals(ranOn, row.getString("1"));
    }

    @Test
    public void aCrashIsLoggedAndCrashReportJSSendsItFromAFreshProcess() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        String pid = starter.readFile(starter.FolderPathDt, "pid15.arp");
        // The crash is logged by the handler that the start installed, before the statics are
        // reset.
        crash("boom");
        int n = server.crashReports().size();
        freshProcess();

        runJob(CrashReportJS.class);
        waitUntil(() -> server.crashReports().size() == n + 1);
        Map<String, String> r = server.crashReports().get(n);
        assertEquals(pid, r.get("playerId"));
        assertEquals("100", r.get("appId"));
        JSONObject e = new JSONObject(r.get("err")).getJSONArray("v").getJSONObject(0);
        assertEquals("boom", e.getString("4"));
        // A single occurrence under the s array of key 6.
        assertEquals(1, e.getJSONObject("6").getJSONArray("s").length());
        // The job had to fetch the server name itself after the reset, and stored the game host.
        assertEquals(StandInServer.GAME_HOST, starter.ServerName);
    }

    @Test
    public void aCrashIsHandedOnToTheHandlerTheStartReplacedOnce() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        // A handler installed before the start, so the start's handler has one to pass the
        // exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            start(StandInServer.DEFAULT_API_KEY);
            // A second start does not wrap its own handler again: the exception reaches the
            // earlier handler once and is counted once.
            starter.Start(host, StandInServer.DEFAULT_API_KEY);   // the game starts the library again
            crash("handed on");
            assertEquals(1, handed.size());
            assertEquals("handed on", handed.get(0).getMessage());
            // Key 6 of the log row counts the occurrences of this crash.
            assertEquals("1", entry(starter.readJson(starter.FolderPathLog, "Log15.arp"), "handed on").getString("6"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aCrashReportTheServerRefusedIsSentByTheNextJob() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        crash("kept");
        String appId = starter.readFile(starter.FolderPathMe, "apid15.arp");
        starter.writeFile(starter.FolderPathMe, "apid15.arp", "999");   // the server refuses the report
        // Sends directly and blocks on the task's result; the refused report returns -1 and stays
        // in the log.
        assertEquals("-1", new SendCrashReport(StandInServer.GAME_HOST, RuntimeEnvironment.getApplication()).execute().get().trim());

        int n = server.crashReports().size();
        starter.writeFile(starter.FolderPathMe, "apid15.arp", appId);
        runJob(CrashReportJS.class);
        waitUntil(() -> server.crashReports().size() == n + 1);
        // The next job sends the crash that was kept.
        assertEquals("kept", new JSONObject(server.crashReports().get(n).get("err")).getJSONArray("v").getJSONObject(0).getString("4"));
    }

    @Test
    public void aCrashWithoutAMessageIsLoggedAndSentAndLaterCrashesStillAre() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        int n = server.crashReports().size();
        // A crash with a null message is sent with an empty string under key 4, and a later crash
        // is still logged and sent.
        crash(null);
        runJob(CrashReportJS.class);
        waitUntil(() -> server.crashReports().size() == n + 1);
        crash("Save slot 3 is corrupted");
        runJob(CrashReportJS.class);
        waitUntil(() -> server.crashReports().size() == n + 2);

        // Both crashes keep their own rows in Log15.arp.
        assertEquals(2, starter.readJson(starter.FolderPathLog, "Log15.arp").length());
        String[] sent = new String[2];
        for (int i = 0; i < 2; i++)
            sent[i] = new JSONObject(server.crashReports().get(n + i).get("err")).getJSONArray("v").getJSONObject(0).getString("4");
        assertArrayEquals(new String[]{"", "Save slot 3 is corrupted"}, sent);
    }

    @Test
    public void aRepeatedCrashCountsUnderItsOwnEntryAndANewOneGetsItsOwnId() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        crash("first");
        Thread.sleep(2);   // ids are the crash time in ms
        crash("second");
        crash("first");

        JSONArray log = starter.readJson(starter.FolderPathLog, "Log15.arp");
        // Two rows: the repeated crash reuses its row and raises its count to 2, and the other has
        // a count of 1.
        assertEquals(2, log.length());
        JSONObject first = entry(log, "first"), second = entry(log, "second");
        assertEquals("2", first.getString("6"));
        assertEquals("1", second.getString("6"));
        assertNotEquals(first.getString("0"), second.getString("0"));
        // the repeat's occurrence is filed under its own entry, beside the first one not sent yet
        assertEquals(2, starter.readJson(starter.FolderPathLog, first.getString("0") + ".arp").length());

        // CrashReport, the service form up to SDK 24, sends from a fresh process too
        int n = server.crashReports().size();
        freshProcess();
        // The service form sends from a reset process as the job does.
        Robolectric.buildService(CrashReport.class).create().startCommand(0, 1);
        waitUntil(() -> server.crashReports().size() == n + 1);
        JSONArray v = new JSONObject(server.crashReports().get(n).get("err")).getJSONArray("v");
        assertEquals(first.getString("0"), v.getJSONObject(0).getString("0"));
        // The first report row carries both occurrences of the repeated crash, and the second row
        // is the other crash.
        assertEquals(2, v.getJSONObject(0).getJSONObject("6").getJSONArray("s").length());
        assertEquals(second.getString("0"), v.getJSONObject(1).getString("0"));   // each crash's occurrences until sent
    }

    @Test
    public void theCountryIsStoredAndSentWithTheNextAdRequest() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        waitUntil(() -> !starter.readFile(starter.FolderPath, "cst15.arp").isEmpty());
        assertEquals("Iran:IR:Tehran", starter.readFile(starter.FolderPath, "cst15.arp"));

        int n = server.videoRequests().size();
        // ShowAdv starts LoadingPage, which the test builds so that it sends the video request.
        VidAdverHandler.ShowAdv();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingPage.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(LoadingPage.class, i).setup();
        waitUntil(() -> server.videoRequests().size() > n);
        // The request's address field carries the stored country string.
        assertEquals("Iran:IR:Tehran", server.videoRequests().get(n).get("address"));
    }

    @Test
    public void syncWebJSAsksForAServerWhenNoneIsStoredThenKeepsUninstalledAdChecks() throws Exception {
        // a start whose key the server does not know yet stores no server
        starter.Start(host, "late-key");
        waitUntil(() -> !starter.readFile(starter.FolderPath, "cst15.arp").isEmpty());   // queued after getServer.php
        // No app id is stored after a start with an unknown key.
        assertEquals("", starter.readFile(starter.FolderPathMe, "apid15.arp"));
        String own = RuntimeEnvironment.getApplication().getPackageName();
        // Two ad rows: one for this installed package and one for a package that is not installed.
        starter.androidPkgName = own;
        starter.AddVideoAdvLog("3", "20240101", "1200");
        starter.androidPkgName = "com.example.notyet";
        starter.AddVideoAdvLog("3", "20240101", "1201");

        int n = logUploads().size();
        // From here on the server knows the key.
        String appId = server.registerApp("late-key");
        runJob(SyncWebJS.class);
        // The first job run only fetches the server and app id: nothing is uploaded, and both rows
        // wait in vidadvi15.arp.
        waitUntil(() -> appId.equals(starter.readFile(starter.FolderPathMe, "apid15.arp")));
        assertEquals(StandInServer.GAME_HOST, starter.readFile(starter.FolderPathDt, "lstserv15.arp"));
        assertEquals(n, logUploads().size());
        assertEquals(2, new JSONObject(starter.readFile(starter.FolderPathDt, "vidadvi15.arp")).getJSONArray("v").length());

        // The next run uploads the installed package's row in d1 and keeps the other row for a
        // later check.
        runJob(SyncWebJS.class);
        waitUntil(() -> logUploads().size() == n + 1);
        JSONArray installed = new JSONArray(logUploads().get(n).get("d1"));
        assertEquals(1, installed.length());
        assertEquals(own, installed.getJSONObject(0).getString("3"));
        JSONArray kept = new JSONObject(starter.readFile(starter.FolderPathDt, "vidadvi15.arp")).getJSONArray("v");
        assertEquals(1, kept.length());
        assertEquals("com.example.notyet", kept.getJSONObject(0).getString("3"));
    }
}
