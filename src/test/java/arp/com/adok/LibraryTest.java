package arp.com.adok;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the library's tests: the stand-in server per test class, a fresh static state per test
 * (as in a new process), and the game's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTest {
    protected static StandInServer server;
    protected Activity host;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        // Resets each public static of starter that is not final. Strings become "", booleans
        // false and other objects null. Non-boolean primitives keep their values from the previous
        // test.
        for (Field f : starter.class.getFields()) {
            if (Modifier.isFinal(f.getModifiers()) || f.getType().isPrimitive() && f.getType() != boolean.class)
                continue;
            f.set(null, f.getType() == String.class ? "" : f.getType() == boolean.class ? (Object) false : null);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the library as a game does, and runs the work the start sets off until the player is stored (md15.arp is its last file). */
    protected void start(String apiKey) throws Exception {
        starter.Start(host, apiKey);
        // Services the start launches run only when runStartedServices builds them, so they are
        // run on every poll. The player counts as stored once md15.arp is not empty.
        waitUntil(() -> { runStartedServices(); return !starter.readFile(starter.FolderPathDt, "md15.arp").isEmpty(); });
    }

    /** Runs each service started so far, as the system would. */
    protected void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            // Each service gets create and one onStartCommand with start id 1. It is never
            // destroyed here.
            Robolectric.buildService(c, i).create().startCommand(0, 1);
        }
    }

    /** Lets the main looper and the background tasks run until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        // Checks once more after the deadline, so a condition that came true during the last sleep
        // still passes.
        assertTrue("timed out", condition.call());
    }
}
