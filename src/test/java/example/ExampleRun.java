/*
 * Plays through the example game the way a device would, printing what each library call returned.
 * It registers a phone number with the test server, builds GameActivity, then polls until the
 * services it started have written the country and player-id files. Next it shows an ad:
 * LoadingPage is run by hand, MainWin is waited for, the video is ended and the close button of
 * the shown layout is tapped. Last, it logs in by phone and confirms with the code the server
 * recorded for that number.
 */
package example;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import arp.com.adok.LibraryTest;
import arp.com.adok.LoadingPage;
import arp.com.adok.MainWin;
import arp.com.adok.starter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the stand-in server and prints what each of the
 * game's calls returned. The device's part (the system starting activities and services, the
 * video playing to its end, the player's taps) is done here.
 */
public class ExampleRun extends LibraryTest {
    @Test
    public void run() throws Exception {
        server.addPlayer("09121234567", "", "", "");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Started services run inside the poll, so services started during earlier rounds also run
        // before the files are checked again.
        waitUntil(() -> { runStartedServices(); return !starter.readFile(starter.FolderPath, "cst15.arp").isEmpty()
                && !starter.readFile(starter.FolderPathDt, "pid15.arp").isEmpty(); });
        System.out.println("start: CanUse=" + starter.CanUse + " server=" + starter.readFile(starter.FolderPathDt, "lstserv15.arp")
                + " appId=" + starter.readFile(starter.FolderPathMe, "apid15.arp")
                + " playerId=" + starter.readFile(starter.FolderPathDt, "pid15.arp")
                + " country=" + starter.readFile(starter.FolderPath, "cst15.arp"));

        game.showAd();
        Robolectric.buildActivity(LoadingPage.class, nextActivity()).setup();
        Intent[] main = new Intent[1];
        waitUntil(() -> (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        MainWin ad = Robolectric.buildActivity(MainWin.class, main[0]).setup().get();
        System.out.println("ad: campaign " + starter.campid + " \"" + starter.name + "\"");
        // A null player in the completion call stands in for the video playing to its end.
        shadowOf((VideoView) field(ad, "vidView")).getOnCompletionListener().onCompletion(null);
        ((View) field(ad, "btnClose0" + starter.ghalebId.trim())).performClick();
        System.out.println("ad result: " + game.adResult());

        game.logIn("09121234567");
        String[] r = new String[1];
        // The loop treats "2" as still waiting and stores each reading so the final answer can be
        // printed.
        waitUntil(() -> !"2".equals(r[0] = game.loginResult()));
        System.out.println("log in by phone: " + r[0] + " (confirmation code sent)");
        // Confirms with the code the server recorded as sent to that number.
        game.confirmLoginCode("09121234567", server.codeSentTo("09121234567"));
        waitUntil(() -> starter.IsCheckCodeTaiedLogin);
        System.out.println("confirmation code: " + starter.CheckCodeTaiedResultLogin + ", logged in: " + starter.IsLogined());
    }

    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks only in the object's own class, as getDeclaredField does, and opens private
        // fields.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
