/*
 * Checks what a start leaves behind on a fresh install and on unusual inputs: the stored server
 * and app id, the registered player and its code, the country file, the scheduled jobs, the
 * exception handler and the run-duration files. Most tests go through the base class's start,
 * which waits for md15.arp. The minus-one and wrong-key tests call starter.Start directly and use
 * their own wait, since that file is not written in those cases.
 */
package arp.com.adok;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.StandInServer;

import static org.junit.Assert.*;

public class StartTest extends LibraryTest {
    @Test
    public void startOnAFreshInstallRegistersThePlayerArmsTheSchedulesAndLooksUpTheCountry() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // The country lookup can finish after md15.arp is stored, so its file is waited for
        // separately.
        waitUntil(() -> !starter.readFile(starter.FolderPath, "cst15.arp").isEmpty());

        assertEquals(StandInServer.GAME_HOST, starter.readFile(starter.FolderPathDt, "lstserv15.arp"));
        assertEquals("100", starter.readFile(starter.FolderPathMe, "apid15.arp"));
        String pid = starter.readFile(starter.FolderPathDt, "pid15.arp");
        assertNotNull(server.playerById(pid));
        // A new player is stored with the access code the server returns and is not logged in.
        assertEquals("123456789", starter.readFile(starter.FolderPathDt, "ac15.arp"));
        assertFalse(starter.IsLogined());
        assertEquals("Iran:IR:Tehran", starter.readFile(starter.FolderPath, "cst15.arp"));
        assertTrue(starter.CanUse);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyExceptionHandler);

        List<String> jobs = new ArrayList<>();
        JobScheduler js = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo j : js.getAllPendingJobs())
            jobs.add(j.getService().getShortClassName());
        // All three jobs are scheduled; the list is printed if the check fails.
        assertTrue(jobs.toString(), jobs.contains(".NotiTimerJS") && jobs.contains(".SyncWebJS") && jobs.contains(".CrashReportJS"));
        // RunDuration runs: it started this run's row and counts the time
        assertEquals(String.valueOf(starter.PID), starter.readFile(starter.FolderPathMe, "rnid15.arp"));
        waitUntil(() -> !starter.readFile(starter.FolderPathMe, "lsrop15.arp").equals("0"));
    }

    @Test
    public void aStoredPlayerIdOfMinusOneIsNoPlayerAndTheStartRegistersOne() throws Exception {
        // The folders have to exist before the old id is written, because Start has not yet run to
        // create them.
        starter.CreateFolders(host);
        starter.writeFile(starter.FolderPathDt, "pid15.arp", "-1");
        starter.Start(host, StandInServer.DEFAULT_API_KEY);
        // Runs the started services on each poll until the stored id is no longer -1, then checks
        // that the server knows the new id.
        waitUntil(() -> { runStartedServices(); return !starter.readFile(starter.FolderPathDt, "pid15.arp").equals("-1"); });
        assertNotNull(server.playerById(starter.readFile(starter.FolderPathDt, "pid15.arp")));
    }

    @Test
    public void aDeviceWhoseModelNameHoldsAPlusIsRegisteredToo() throws Exception {
        // A plus sign in the model name, which the registration request has to carry through its
        // encoding.
        ShadowBuild.setModel("Galaxy S9+");
        start(StandInServer.DEFAULT_API_KEY);
        assertNotNull(server.playerById(starter.readFile(starter.FolderPathDt, "pid15.arp")));
    }

    @Test
    public void aWrongApiKeyStoresNoServer() throws Exception {
        starter.Start(host, "wrong-key");
        // Nothing is written when the key is refused, so the test waits a fixed second and runs
        // any started services before checking.
        Thread.sleep(1000);
        runStartedServices();
        // Neither a server nor a player id is stored.
        assertEquals("", starter.readFile(starter.FolderPathDt, "lstserv15.arp"));
        assertEquals("", starter.readFile(starter.FolderPathDt, "pid15.arp"));
    }
}
