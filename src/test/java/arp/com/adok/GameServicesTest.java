/*
 * Drives the library's SendDataPost pages directly, by page name and arguments, against a
 * StandInServer after start has run. Each call waits on a starter, login, register or CodeMoaref
 * flag or poll, then checks result fields and the server's records. Saved data is sent as
 * "key_dot_value_htg_" pairs: "score_dot_50_htg_coins_dot_3_htg_" yields score 50 and coins 3. The
 * pid stored in pid15.arp decides which player a request acts for, so tests rewrite that file to
 * act as another player. aServerAnswerMinusOneFailsEachGroup lists the failure value each page
 * leaves behind.
 */
package arp.com.adok;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.*;

/** The SendDataPost pages a game starts itself, read through starter's polls and fields. */
public class GameServicesTest extends LibraryTest {
    /**
     * The pid start stored for this device.
     */
    private String me;

    @Before
    public void startTheGame() throws Exception {
        // These static flags end the waits in post. A value left true by an earlier test would
        // make waitUntil return at once.
        CodeMoaref.IsCodeMoaref = CodeMoaref.IsMoarefiCount = CodeMoaref.IsMoarefiCountAll = CodeMoaref.IsMoarefiSetReward = false;
        login.IsLogin = login.IsLoginBeg = register.IsRegister = register.IsRegisterBeg = register.withPass = false;
        start(StandInServer.DEFAULT_API_KEY);
        me = starter.readFile(starter.FolderPathDt, "pid15.arp");
    }

    /** Starts a page as a game does and lets it run until done holds. */
    private void post(Callable<Boolean> done, String page, String... args) throws Exception {
        // done is checked only by waitUntil after execute, so it must turn true through this
        // request.
        new SendDataPost(host, page, args).execute();
        waitUntil(done);
    }

    @Test
    public void cloudSaveSyncsValuesAndGetsThemBack() throws Exception {
        // Before any sync, SyncResult answers "2".
        assertEquals("2", starter.SyncResult());
        post(() -> !starter.SyncResult().equals("2"), "SyncWebData.php", "score_dot_50_htg_coins_dot_3_htg_");
        assertEquals("1", starter.SyncResult());
        assertEquals("50", server.syncedData(me).get("score"));
        post(() -> starter.IsGetLastData, "GetWebData.php");
        assertEquals("1", starter.GetLastData);
        assertEquals("50", starter.GetData("score"));
        assertEquals("3", starter.GetData("coins"));
    }

    @Test
    public void leaderboardPagesAndMyRank() throws Exception {
        String other = server.addPlayer("09120000001", "", "", "");
        // Writing pid15.arp switches the next request to the other player.
        starter.writeFile(starter.FolderPathDt, "pid15.arp", other);   // another device's player syncs first
        post(() -> !starter.SyncResult().equals("2"), "SyncWebData.php", "level_dot_9_htg_");
        starter.writeFile(starter.FolderPathDt, "pid15.arp", me);
        starter.IsSyncedWeb = false;   // the game clears a poll's flag before it starts the request again
        post(() -> !starter.SyncResult().equals("2"), "SyncWebData.php", "level_dot_4_htg_");
        assertEquals("4", server.syncedData(me).get("level"));
        // With the arguments "1" and "1", two synced players give LeaderPageCount 2. Asking for
        // "2" as the last argument returns the other entry, and level 9 comes before level 4.
        post(() -> !starter.LeaderResult().equals("2"), "GetWebDataLeader.php", "level", "1", "1");
        assertEquals("1", starter.LeaderResult());
        assertEquals(2, starter.LeaderPageCount);
        assertEquals(other, new JSONArray(starter.LeaderData).getJSONObject(0).getString("pid"));
        // Cleared for the same reason as IsSyncedWeb above, so the second page request is actually
        // waited for.
        starter.IsLeaderCatchedDataRecieved = false;
        post(() -> !starter.LeaderResult().equals("2"), "GetWebDataLeader.php", "level", "1", "2");
        assertEquals(me, new JSONArray(starter.LeaderData).getJSONObject(0).getString("pid"));
        post(() -> !starter.MyLeaderResult().equals("2"), "GetWebMyDataLeader.php", "level", "0");
        assertEquals("1", starter.MyLeaderResult());
        // At level 4 behind level 9, this device's player ranks "2".
        assertEquals("2", new JSONArray(starter.MyLeaderData).getJSONObject(0).getString("rank"));
    }

    @Test
    public void leagueJoinSaveBoardAndReward() throws Exception {
        // The league ends an hour from now (3600000 ms), so it is still open.
        String l = server.addLeague("Spring", System.currentTimeMillis() + 3600000);
        String r = server.addReward(l, "Gold", 1, 1);
        post(() -> starter.IsGetLeagueData, "GetLeagueData.php", "1");
        assertEquals(l, new JSONArray(starter.GetLeagueDataResult).getJSONObject(0).getString("lId"));
        post(() -> starter.IsGetJoinLeagueData, "GetJoinLeagueData.php", l);
        assertEquals("1", starter.GetJoinLeagueDataResult);
        post(() -> starter.IsSyncedWebLeague, "SyncWebDataLeague.php", "score_dot_70_htg_level_dot_3_htg_", l);
        assertEquals("1", starter.SyncWebResult);
        post(() -> starter.IsGetLeagueSavedData, "GetLeagueSavedData.php", l, "10");
        // The league save comes back as the same key-value string that was synced.
        assertEquals("score_dot_70_htg_level_dot_3_htg_", starter.LeagueSavedDataResult);
        post(() -> starter.IsLeaderLeagueCatchedDataRecieved, "GetWebDataLeaderLeague.php", l, "10");
        assertEquals("70", new JSONArray(starter.LeagueLeaderJsonText).getJSONObject(0).getString("score"));
        post(() -> starter.IsRewardCatchedDataRecieved, "GetWebDataReward.php", l);
        // The only player with a league score ranks 1.
        assertEquals("1", new JSONArray(starter.RewardJsonText).getJSONObject(0).getString("myRank"));
        post(() -> starter.IsSetRewardCatchedDataRecieved, "SetWebDataReward.php", r, l, "10");
        assertEquals("1", starter.SetRewardRes);
    }

    @Test
    public void aConfirmationCodeIsResent() throws Exception {
        // the codes are confirmed in AccountTest (login and registration by phone)
        register.RegisterUser("09121111111");
        // Waiting for IsRegister ensures a code was already sent before the resend page runs.
        waitUntil(() -> register.IsRegister);
        post(() -> starter.IsGetCodeTaiedResend, "getCodeTaied.php");
        assertEquals("1", starter.CodeTaiedResendResult);
        assertEquals(server.codeSentTo("09121111111"), starter.readFile(starter.FolderPathDt, "act15.arp"));
    }

    @Test
    public void usernamePasswordLoginAndPasswordChange() throws Exception {
        String pid = server.addPlayer("09123333333", "secret", "", "");
        // On success the logged-in player's pid replaces the one in pid15.arp.
        post(() -> login.IsLogin, "LoginUserWithUserPass.php", "09123333333", "secret", "0");
        assertEquals("1", login.LoginResult);
        assertEquals(pid, starter.readFile(starter.FolderPathDt, "pid15.arp"));
        post(() -> starter.IsChangePass, "ChangePass.php", "secret", "better");
        assertEquals("1", starter.ChangePassResult);
        assertEquals("better", server.playerById(pid).password);
    }

    @Test
    public void serverDateAndTime() throws Exception {
        post(() -> starter.IsGetDate, "GetDate.php");
        post(() -> starter.IsGetTime, "GetTime.php");
        // The value itself is the failure message; the date must look like yyyy-MM-dd and the time
        // like HH:mm:ss.
        assertTrue(starter.curDate, starter.curDate.matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(starter.curTime, starter.curTime.matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void referralCodeAppliedAndCounted() throws Exception {
        String friend = server.addPlayer("09124444444", "", "", "");
        starter.writeFile(starter.FolderPathDt, "pid15.arp", friend);   // the friend's device enters my code
        // The friend enters my referralCode, so each of my three counts below is 1.
        post(() -> CodeMoaref.IsCodeMoaref, "CodeMoarefUser.php", server.playerById(me).referralCode);
        assertEquals("1", CodeMoaref.CodeMoarefResult);
        starter.writeFile(starter.FolderPathDt, "pid15.arp", me);
        post(() -> CodeMoaref.IsMoarefiCount, "getMorefiCount.php");
        post(() -> CodeMoaref.IsMoarefiCountAll, "getMorefiCountAll.php");
        post(() -> CodeMoaref.IsMoarefiSetReward, "MorefiSetReward.php");
        assertEquals(1, CodeMoaref.MorefiCount);
        assertEquals(1, CodeMoaref.MorefiCountAll);
        assertEquals(1, CodeMoaref.MorefiSetReward);
    }

    /** An 8x8 picture the player picked, as a file. */
    private String picture() throws Exception {
        File png = new File(host.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 8x8 bitmap written as PNG; the width is checked again after download.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    @Test
    public void avatarUploadedAndDownloaded() throws Exception {
        // The upload status is written to the file "ais"; the wait ends once that file is
        // non-empty.
        post(() -> !starter.readFile(starter.FolderPathDt, "ais").isEmpty(), "UploadAvatar.php", picture());
        assertEquals("1", starter.readFile(starter.FolderPathDt, "ais"));
        assertNotNull(server.avatar(me));
        new getAvatarFromServer(host).execute();
        File avtr = new File(starter.FolderPathDt, "avtr");
        // Waits until the downloaded avatar file has content before decoding it.
        waitUntil(() -> avtr.length() > 0);
        assertEquals(8, BitmapFactory.decodeFile(avtr.getPath()).getWidth());
    }

    @Test
    public void aServerAnswerMinusOneFailsEachGroup() throws Exception {
        // First round with the valid key: all three polls answer "1", hence "111".
        post(() -> !starter.SyncResult().equals("2"), "SyncWebData.php", "gold_dot_5_htg_");
        post(() -> !starter.LeaderResult().equals("2"), "GetWebDataLeader.php", "gold", "10", "1");
        post(() -> !starter.MyLeaderResult().equals("2"), "GetWebMyDataLeader.php", "gold", "1");
        assertEquals("111", starter.SyncResult() + starter.LeaderResult() + starter.MyLeaderResult());
        // an app key the server does not know: every page answers "-1"; the polls fail on this second request
        starter.writeFile(starter.FolderPathDt, host.getPackageName() + ".arp", "unknown-key");
        // Cleared so the second round's requests are waited for again.
        starter.IsSyncedWeb = starter.IsLeaderCatchedDataRecieved = starter.IsMyLeaderCatchedDataRecieved = false;
        post(() -> !starter.SyncResult().equals("2"), "SyncWebData.php", "gold_dot_6_htg_");
        post(() -> !starter.LeaderResult().equals("2"), "GetWebDataLeader.php", "gold", "10", "1");
        post(() -> !starter.MyLeaderResult().equals("2"), "GetWebMyDataLeader.php", "gold", "1");
        post(() -> !starter.GetLastData.isEmpty(), "GetWebData.php");
        // After the "-1" answers the three polls report "0" and GetLastData holds "-1". The server
        // still has gold 5, so the second sync was not applied.
        assertEquals("000", starter.SyncResult() + starter.LeaderResult() + starter.MyLeaderResult());
        assertEquals("-1", starter.GetLastData);
        assertEquals("5", server.syncedData(me).get("gold"));

        String l = server.addLeague("Summer", System.currentTimeMillis() + 3600000);
        post(() -> starter.IsGetLeagueData, "GetLeagueData.php", "1");
        post(() -> starter.IsSyncedWebLeague, "SyncWebDataLeague.php", "score_dot_1_htg_", l);
        post(() -> starter.IsLeaderLeagueCatchedDataRecieved, "GetWebDataLeaderLeague.php", l, "10");
        post(() -> starter.IsRewardCatchedDataRecieved, "GetWebDataReward.php", l);
        post(() -> starter.IsSetRewardCatchedDataRecieved, "SetWebDataReward.php", "1", l, "10");
        // The league pages fail with "none" for JSON results and "0" for the sync and reward
        // results.
        assertEquals("none 0 none none 0", starter.GetLeagueDataResult + " " + starter.SyncWebResult + " "
                + starter.LeagueLeaderJsonText + " " + starter.RewardJsonText + " " + starter.SetRewardRes);

        post(() -> starter.IsGetCodeTaied, "RegisterUser.php", "09125555555");
        post(() -> starter.IsCheckCodeTaiedLogin, "LoginUser.php", "0", "09125555555");
        post(() -> starter.IsGetCodeTaiedResend, "getCodeTaied.php");
        post(() -> login.IsLogin, "LoginUserWithUserPass.php", "09125555555", "secret", "0");
        post(() -> starter.IsChangePass, "ChangePass.php", "secret", "better");
        // The account pages fail with "-4" or "-3", differing from page to page.
        assertEquals("-4 -3 -3 -3 -4", starter.CodeTaieResult + " " + starter.CheckCodeTaiedResultLogin + " "
                + starter.CodeTaiedResendResult + " " + login.LoginResult + " " + starter.ChangePassResult);

        post(() -> starter.IsGetDate, "GetDate.php");
        post(() -> starter.IsGetTime, "GetTime.php");
        // Date and time fail with "-2".
        assertEquals("-2 -2", starter.curDate + " " + starter.curTime);

        post(() -> CodeMoaref.IsCodeMoaref, "CodeMoarefUser.php", "M1001");
        post(() -> CodeMoaref.IsMoarefiCount, "getMorefiCount.php");
        post(() -> CodeMoaref.IsMoarefiCountAll, "getMorefiCountAll.php");
        post(() -> CodeMoaref.IsMoarefiSetReward, "MorefiSetReward.php");
        // CodeMoarefUser gives "-4" here, but "-1" for an unknown code under a valid key in
        // wrongPasswordsAndUnknownReferralCode.
        assertEquals("-4 -1 -1 -1", CodeMoaref.CodeMoarefResult + " " + CodeMoaref.moarefiCountResult + " "
                + CodeMoaref.moarefiCountAllResult + " " + CodeMoaref.moarefiSetRewardResult);

        post(() -> !starter.readFile(starter.FolderPathDt, "ais").isEmpty(), "UploadAvatar.php", picture());
        // The failed upload writes "-1" to "ais", and the server holds no avatar.
        assertEquals("-1", starter.readFile(starter.FolderPathDt, "ais"));
        assertNull(server.avatar(me));
    }

    @Test
    public void expiredUnknownAndJoinedLeagues() throws Exception {
        // This league ended one second before the test.
        String old = server.addLeague("Winter", System.currentTimeMillis() - 1000);
        String l = server.addLeague("Autumn", System.currentTimeMillis() + 3600000);
        // Each row holds a league id and the expected join answer: expired "-2", unknown "999"
        // "-4", first join "1", second join of the same league "-3". The last row relies on the
        // row before it.
        String[][] joins = {{old, "-2"}, {"999", "-4"}, {l, "1"}, {l, "-3"}};
        for (String[] j : joins) {
            starter.IsGetJoinLeagueDataBeg = true;   // the game marks the request it starts
            // This page is awaited by its begun flag turning false, not by a done flag turning
            // true.
            post(() -> !starter.IsGetJoinLeagueDataBeg, "GetJoinLeagueData.php", j[0]);
            // The league id is the failure message, so a wrong row is easy to spot.
            assertEquals(j[0], j[1], starter.GetJoinLeagueDataResult);
        }
        post(() -> starter.IsSyncedWebLeague, "SyncWebDataLeague.php", "score_dot_1_htg_", old);
        // Syncing to the expired league is refused with "-2".
        assertEquals("-2", starter.SyncWebResult);
        post(() -> starter.IsGetLeagueSavedData, "GetLeagueSavedData.php", l, "10");
        // A joined league with nothing saved yet answers "-2".
        assertEquals("-2", starter.LeagueSavedDataResult);
        post(() -> starter.IsLeaderLeagueCatchedDataRecieved, "GetWebDataLeaderLeague.php", "999", "10");
        // An unknown league's leaderboard answers "none".
        assertEquals("none", starter.LeagueLeaderJsonText);
        String r = server.addReward(l, "Gold", 1, 1);
        post(() -> starter.IsSetRewardCatchedDataRecieved, "SetWebDataReward.php", r, l, "10");
        assertEquals("0", starter.SetRewardRes);   // no rank in the league yet
    }

    @Test
    public void wrongPasswordsAndUnknownReferralCode() throws Exception {
        String pid = server.addPlayer("09126666666", "secret", "", "");
        post(() -> login.IsLogin, "LoginUserWithUserPass.php", "09126666666", "wrong", "0");
        // A wrong password answers "-2" and leaves this device's pid in pid15.arp.
        assertEquals("-2", login.LoginResult);
        assertEquals(me, starter.readFile(starter.FolderPathDt, "pid15.arp"));
        // Acting as the player whose password is tested, so ChangePass targets that account.
        starter.writeFile(starter.FolderPathDt, "pid15.arp", pid);
        post(() -> starter.IsChangePass, "ChangePass.php", "wrong", "better");
        assertEquals("-2", starter.ChangePassResult);
        assertEquals("secret", server.playerById(pid).password);
        post(() -> CodeMoaref.IsCodeMoaref, "CodeMoarefUser.php", "NOSUCHCODE");
        // With the valid key an unknown code answers "-1".
        assertEquals("-1", CodeMoaref.CodeMoarefResult);
    }
}
