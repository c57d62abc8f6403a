/*
 * Tests the video-ad flow under Robolectric against a local test server. Each ad starts at
 * VidAdverHandler.ShowAdv, which starts LoadingPage; LoadingPage starts MainWin, and the tests
 * drive the VideoView through its shadow and tap end-card buttons. Each test then checks three
 * things: the result code from AdvsResult, the events passed to the end listener, and the JSON
 * logs and cache files that starter keeps under FolderPathDt and FolderPathCh. Those files and
 * starter's static fields carry over between showAd calls in one test. Closing an ad prefetches
 * the next campaign (102) and its video, and later ads in the same test read that cache.
 */
package arp.com.adok;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoAdTest extends LibraryTest {
    /**
     * Each result handed to the end listener, in order; its toString gives the checked form, e.g.
     * "[ShowComplete]". JUnit builds a new test instance per test, so each test starts with an
     * empty list.
     */
    private final List<VidAdverHandler.AdvsResults> heard = new ArrayList<>();

    @Before
    public void listen() {
        // The listener is static on the handler, so it is registered again before every test to
        // point at this instance's list.
        VidAdverHandler.setonVideoViewEndListener(heard::add);
    }

    @Test
    public void anAdShownAfterTheStartWatchedToTheEndAndClosedGives2() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // A new String object rather than the interned literal, so the code under test has to
        // match "pr" by content. With it the ad asks for landscape and restores portrait on close.
        starter.oriantation = new String("pr");   // the host's orientation, as a game hands it over
        MainWin w = showAd();
        VideoView v = view(w, "vidView");
        assertEquals("http://files.standin.example/Files/ad_video.mp4", shadowOf(v).getVideoURIString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, w.getRequestedOrientation());
        // Calling the completion listener with a null player stands in for the video reaching its
        // end, which opens end card 1.
        shadowOf(v).getOnCompletionListener().onCompletion(null);

        assertEquals(View.VISIBLE, view(w, "ghaleb01").getVisibility());
        assertEquals("Puzzle Planet", text(w, "txtOnvan01"));
        assertEquals("Bend the planets into place. Free on the stores.", text(w, "txtDes01"));
        assertArt(((ImageView) view(w, "imgLogo01")).getDrawable());
        for (String b : new String[]{"BtnCafeBazar01", "BtnPlayStor01", "btnClose01"}) {
            assertEquals(b, View.VISIBLE, view(w, b).getVisibility());
            assertArt(view(w, b).getBackground());
        }
        for (String b : new String[]{"BtnIntent01", "BtnLink01", "BtnCall01", "BtnSms01"})
            assertEquals(b, View.INVISIBLE, view(w, b).getVisibility());
        view(w, "btnClose01").performClick();
        assertTrue(w.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, w.getRequestedOrientation());
        // Watched to the end gives ShowComplete and result "2". The single log entry carries
        // "2":"1", with keys "3" and "4" stripped by log.
        assertEquals("[ShowComplete]", heard.toString());
        assertEquals("2", VidAdverHandler.AdvsResult());
        assertEquals("[{\"0\":\"100\",\"1\":\"101\",\"2\":\"1\"}]", log("vidadv15.arp", "3", "4"));
    }

    @Test
    public void aClickBeforeCloseGives1AndIsLoggedForUpload() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        MainWin w = showAd();
        shadowOf((VideoView) view(w, "vidView")).getOnCompletionListener().onCompletion(null);
        view(w, "BtnCafeBazar01").performClick();

        // The store button's intent is the next activity the application was asked to start.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("http://cafebazaar.ir/app/com.example.puzzleplanet/?l=fa"), store.getData());
        // The click adds a second entry with "2":"2" after the completion entry. It also writes a
        // separate click log holding the campaign's package.
        assertEquals("[{\"0\":\"100\",\"1\":\"101\",\"2\":\"1\"},{\"0\":\"100\",\"1\":\"101\",\"2\":\"2\"}]",
                log("vidadv15.arp", "3", "4"));
        assertEquals("[{\"0\":\"100\",\"1\":\"101\",\"3\":\"com.example.puzzleplanet\"}]", log("vidadvi15.arp", "2"));
        view(w, "btnClose01").performClick();
        assertEquals("[ShowChangeAndClicked]", heard.toString());
        assertEquals("1", VidAdverHandler.AdvsResult());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void theEndCardsStoreButtonLiesInsideTheWindowOfALandscapePhone() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        MainWin w = showAd();
        shadowOf((VideoView) view(w, "vidView")).getOnCompletionListener().onCompletion(null);
        // Runs pending main-looper work so the end card is measured and laid out before its size
        // and position are read.
        ShadowLooper.idleMainLooper();
        View play = view(w, "BtnPlayStor01"), window = w.getWindow().getDecorView();
        int[] at = new int[2];
        play.getLocationInWindow(at);
        assertTrue(play.getHeight() > 0);
        // The button must lie wholly inside the decor view in both axes, e.g. its top plus its
        // height may not pass the window height.
        assertTrue(at[1] >= 0 && at[1] + play.getHeight() <= window.getHeight());
        assertTrue(at[0] >= 0 && at[0] + play.getWidth() <= window.getWidth());
    }

    @Test
    public void skipShowsPast30PercentWhenTheCampaignAllowsItAndGives0() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        MainWin w = showAd();
        Button skip = view(w, "btnSkip");
        ProgressBar progress = view(w, "vidProgress");
        // 20% of the 10 s duration is 2000 ms. The progress bar reads 20, the skip button stays
        // hidden and no log entry exists yet.
        playTo(w, 20);
        waitUntil(() -> progress.getProgress() == 20);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        // log returns "" when the log text does not parse as JSON, which here means nothing has
        // been logged.
        assertEquals("", log("vidadv15.arp"));
        playTo(w, 40);
        // At 40% (4000 ms) the skip button appears and a "2":"0" entry is logged before any tap.
        waitUntil(() -> skip.getVisibility() == View.VISIBLE);
        assertArt(skip.getBackground());
        assertEquals("[{\"0\":\"100\",\"1\":\"101\",\"2\":\"0\"}]", log("vidadv15.arp", "3", "4"));
        skip.performClick();
        assertEquals(View.VISIBLE, view(w, "ghaleb01").getVisibility());
        view(w, "btnClose01").performClick();
        assertEquals("[Skiped]", heard.toString());
        assertEquals("0", VidAdverHandler.AdvsResult());
        // Skipping and then closing add no further entries: the one from passing 30% is all there
        // is.
        assertEquals("[{\"0\":\"100\",\"1\":\"101\",\"2\":\"0\"}]", log("vidadv15.arp", "3", "4"));
    }

    @Test
    public void aCampaignWithoutAVideoGoesStraightToItsEndCard() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // Campaign 103 has no video: no URI is set on the view, and end card 3 shows at once.
        prefetched("103");
        MainWin w = showAd();
        assertNull(shadowOf((VideoView) view(w, "vidView")).getVideoURIString());
        assertEquals(View.VISIBLE, view(w, "ghaleb03").getVisibility());
        assertEquals("Word Quest", text(w, "txtOnvan03"));
        assertEquals("Send JOIN by SMS for daily word puzzles.", text(w, "txtDes03"));
        assertArt(((ImageView) view(w, "imgLogo03")).getDrawable());
        assertArt(((ImageView) view(w, "img01")).getDrawable());
        assertEquals("Get it", text(w, "BtnIntent03"));
        for (String b : new String[]{"BtnIntent03", "BtnSms03", "btnClose03"}) {
            assertEquals(b, View.VISIBLE, view(w, b).getVisibility());
            assertArt(view(w, b).getBackground());
        }
        for (String b : new String[]{"BtnCafeBazar03", "BtnPlayStor03", "BtnLink03", "BtnCall03"})
            assertEquals(b, View.INVISIBLE, view(w, b).getVisibility());
        view(w, "BtnSms03").performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The SMS intent carries the number and body as the "address" and "sms_body" extras.
        assertEquals("30001234", sms.getStringExtra("address"));
        assertEquals("JOIN", sms.getStringExtra("sms_body"));
    }

    @Test
    public void noCampaignFromTheServerEndsTheLoadingPageWithoutAnAd() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        server.setNoCampaign(true);
        // Counts timer threads before the ad, so the wait below can check that LoadingPage's timer
        // thread ended.
        long timers = timerThreads();
        try {
            VidAdverHandler.ShowAdv();
            Activity loading = Robolectric.buildActivity(LoadingPage.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            waitUntil(loading::isFinishing);
            waitUntil(() -> timerThreads() <= timers);   // its timer ended with it
        } finally {
            // Restored in finally so a failed wait cannot leave the server without campaigns for
            // later tests.
            server.setNoCampaign(false);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With no campaign, no MainWin is started, the result is "-1" and the listener hears
        // Error.
        assertEquals("-1", VidAdverHandler.AdvsResult());
        assertEquals("[Error]", heard.toString());
    }

    @Test
    public void thePrefetchAfterCloseStoresTheNextCampaignAndItsVideoForTheNextAd() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        File video = watchAnAdAndAwaitThePrefetch();
        // After the prefetch, the last-fetched file names 102, and 102's cached data file starts
        // with its id followed by '#'.
        assertEquals("102", starter.readFile(starter.FolderPathDt, "lv15.arp"));
        assertTrue(starter.readFile(starter.FolderPathCh + "/102", "lvd15.arp").startsWith("102#"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/ad_video.mp4")), Files.readAllBytes(video.toPath()));
        // the logo and the slide, as DownloadImageTask stores them: the stand-in's picture, re-encoded
        for (String f : new String[]{"lg_20240210180000", "_bn20240210180000img1"})
            assertTrue(f, BitmapFactory.decodeFile("stubs/data/camp_pic2.png")
                    .sameAs(BitmapFactory.decodeFile(starter.FolderPathCh + "/102/" + f)));

        MainWin w = showAd();
        VideoView v = view(w, "vidView");
        // The second ad plays the cached file path instead of the server URL.
        assertEquals(video.getPath(), shadowOf(v).getVideoURIString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, w.getRequestedOrientation());
        playTo(w, 40);
        // Campaign 102 logs its "2":"0" entry at 40% like 101, but it does not allow skipping, so
        // the button stays hidden.
        waitUntil(() -> log("vidadv15.arp", "3", "4").contains("\"1\":\"102\",\"2\":\"0\""));
        assertEquals(View.INVISIBLE, view(w, "btnSkip").getVisibility());
        // a playback error shows the end card, drops the cached video and shows the next ad
        shadowOf(v).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, view(w, "ghaleb02").getVisibility());
        assertEquals("City Pizza", text(w, "txtOnvan02"));
        for (String b : new String[]{"BtnLink02", "BtnCall02"}) {
            assertEquals(b, View.VISIBLE, view(w, b).getVisibility());
            assertArt(view(w, b).getBackground());
        }
        assertFalse(video.exists());
        assertTrue(w.isFinishing());
        assertEquals(LoadingPage.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAServerNameOneCachedCampaignIsShown() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        watchAnAdAndAwaitThePrefetch();
        // 101 and 102 are cached; as in a new process that reaches no server, the server name is not known
        starter.ServerName = "";
        // Opens a socket on a free port and closes it at once; that port then refuses connections.
        // Pointing http.proxyPort at it makes HTTP requests fail as if no server were reachable.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            VidAdverHandler.ShowAdv();
            Activity loading = Robolectric.buildActivity(LoadingPage.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            waitUntil(loading::isFinishing);
        } finally {
            // Put back to the test server's port whatever happens, so later tests reach it again.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainWin.class.getName(), i.getComponent().getClassName());
        // Exactly one activity, MainWin, is started from the cache.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MainWin w = Robolectric.buildActivity(MainWin.class, i).setup().get();
        // The title shown is the third '#'-separated field of the chosen campaign's cached data
        // file.
        assertEquals(starter.readFile(starter.FolderPathCh + "/" + starter.campid, "lvd15.arp").split("#")[2], text(w, "txtOnvan01"));
        assertEquals("102", starter.campid);   // 101 was shown last
        assertEquals("http://www.example.com/pizza#order", starter.linkAnd);   // its '#' read back in place
    }

    @Test
    public void theCampaignFetchedForTheAdIsTheOneShownNotACachedOne() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        watchAnAdAndAwaitThePrefetch();
        // 102 was shown last from the cache, so the cache's turn is 101; the prefetched 102 is fetched
        starter.writeFile(starter.FolderPathDt, "lvo15.arp", "102");
        MainWin w = showAd();
        assertEquals("City Pizza", text(w, "txtOnvan02"));
    }

    @Test
    public void slidesOnlyInLaterFieldsOrNoneShowWithoutACrash() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // The runnable clears the first slide field after LoadingPage but before MainWin is built.
        // The second slide still has to fill img02.
        MainWin w = showAd(() -> starter.img1 = "");   // 101 (layout 1) as if its first slide field were empty
        assertArt(((ImageView) view(w, "img02")).getDrawable());
        prefetched("102");
        MainWin w2 = showAd(() -> starter.img1 = "");  // 102 (layout 2) with no slide at all
        // Waits for the slider's first scheduled tick, then runs the posted main-looper work
        // before checking that no slide was set.
        Thread.sleep(200);   // the slider's first tick
        ShadowLooper.idleMainLooper();
        assertNull(((ImageView) view(w2, "imgsld02")).getDrawable());
    }

    @Test
    public void aVideoTheFileHostFailedIsFetchedAgainAndOneSentWithoutItsLengthIsKept() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        MainWin w = showAd();
        File video = new File(starter.FolderPathCh + "/102", "vid_20240210180000");
        server.setFilesMissing(true);
        try {
            // With the file host failing, the prefetch after close still records 102 as fetched
            // and empties dling15.arp, but stores no video.
            view(w, "btnClose01").performClick();   // its prefetch of 102 gets no video
            waitUntil(() -> starter.readFile(starter.FolderPathDt, "lv15.arp").equals("102")
                    && starter.readFile(starter.FolderPathCh, "dling15.arp").isEmpty());
        } finally {
            server.setFilesMissing(false);
        }
        assertFalse(video.exists());
        server.setFilesChunked(true);
        try {
            // Resetting the last-fetched id lets a second GetVideoAsync fetch 102 again. This time
            // the server sends the video without its length, and the stored file must still match
            // the original bytes.
            starter.writeFile(starter.FolderPathDt, "lv15.arp", "0");   // as the next ad leaves it, whose close
            new GetVideoAsync(RuntimeEnvironment.getApplication()).execute();   // prefetches 102 again
            waitUntil(() -> video.exists() && starter.readFile(starter.FolderPathCh, "dling15.arp").isEmpty());
        } finally {
            server.setFilesChunked(false);
        }
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/ad_video.mp4")), Files.readAllBytes(video.toPath()));
    }

    private static long timerThreads() {
        // Counts live threads whose names start with "Timer-", the default names java.util.Timer
        // gives its threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Shows the first ad (101) to its end and closes it; returns the video of 102 once the prefetch has cached them. */
    private File watchAnAdAndAwaitThePrefetch() throws Exception {
        MainWin w = showAd();
        shadowOf((VideoView) view(w, "vidView")).getOnCompletionListener().onCompletion(null);
        view(w, "btnClose01").performClick();
        // The path the prefetch writes 102's video to. The wait needs both the file present and
        // dling15.arp empty.
        File video = new File(starter.FolderPathCh + "/102", "vid_20240210180000");
        waitUntil(() -> video.exists() && starter.readFile(starter.FolderPathCh, "dling15.arp").isEmpty());
        return video;
    }

    /** Leaves the files as GetVideoAsync's prefetch of campId leaves them after the video of 101 played. */
    private static void prefetched(String campId) {
        // Writes the last-fetched campaign id, and 101 as the id stored in lvl15.arp.
        starter.writeFile(starter.FolderPathDt, "lv15.arp", campId);
        starter.writeFile(starter.FolderPathDt, "lvl15.arp", "101");
    }

    /** Puts the playing video at percent of a 10 s duration. */
    private static void playTo(MainWin w, int percent) throws Exception {
        VideoView v = view(w, "vidView");
        // Sets a 10000 ms duration so percent times 100 is a position in ms, e.g. 40 gives 4000.
        shadowOf(v).setDuration(10000);
        v.seekTo(percent * 100);
    }

    /** The ad log {"v":[...]} in FolderPathDt, its entries without the given keys (dates and times). */
    private static String log(String file, String... drop) {
        try {
            // Parses {"v":[...]} and removes the given keys from each entry, so only stable fields
            // are compared.
            JSONArray a = new JSONObject(starter.readFile(starter.FolderPathDt, file)).getJSONArray("v");
            for (int i = 0; i < a.length(); i++)
                for (String k : drop)
                    a.getJSONObject(i).remove(k);
            return a.toString();
        } catch (JSONException e) {
            // Text that does not parse as a JSON object gives "", which tests read as no entry
            // logged.
            return "";
        }
    }

    /** Shows an ad as the game does and runs LoadingPage until it starts MainWin, then runs that. */
    private MainWin showAd() throws Exception {
        // The same flow with no change to the campaign.
        return showAd(() -> {});
    }

    /** showAd, with the campaign changed as the server might have sent it before MainWin runs. */
    private MainWin showAd(Runnable campaign) throws Exception {
        VidAdverHandler.ShowAdv();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ShowAdv must start LoadingPage first; MainWin is only started from LoadingPage.
        assertEquals(LoadingPage.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(LoadingPage.class, i).setup();
        // A one-element array holds the intent, because the lambda can only capture an effectively
        // final local.
        Intent[] next = new Intent[1];
        // Polls until LoadingPage has started the next activity, which it may do off the first
        // looper pass.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainWin.class.getName(), next[0].getComponent().getClassName());
        // Runs between LoadingPage and MainWin's setup, so changes to starter's fields are seen
        // when MainWin creates its views.
        campaign.run();
        return Robolectric.buildActivity(MainWin.class, next[0]).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity a, String name) throws Exception {
        // getDeclaredField looks only in the activity's own class, not its superclasses. A wrong
        // name throws NoSuchFieldException.
        Field f = a.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked; a field of another view type fails with ClassCastException where
        // the result is used.
        return (T) f.get(a);
    }

    private static String text(Activity a, String name) throws Exception {
        return ((TextView) view(a, name)).getText().toString();
    }

    private static void assertArt(Drawable d) {
        // The drawable must be a bitmap with a nonzero width, i.e. real art was loaded.
        assertTrue(d instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) d).getBitmap().getWidth() > 0);
    }
}
