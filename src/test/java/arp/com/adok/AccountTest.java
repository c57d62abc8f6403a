/*
 * Runs the account flows of login, register, ForgetPass and edituserInfo against a StandInServer.
 * Most tests seed players on the server, call start with the default API key, start an operation
 * and poll its result string until it is no longer "2". They then check three things: the value
 * the matching listener last delivered, the files stored under starter.FolderPathDt, and the
 * server's player records. Every listener feeds the shared list seen, and the @Before method
 * clears the static begun flags so no test starts with a request already marked as running.
 */
package arp.com.adok;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.*;

/** Login, registration, logout, forgotten password and profile edits, as a game runs them. */
public class AccountTest extends LibraryTest {
    /**
     * Values from every listener, in arrival order. JUnit 4 makes a new test instance per method,
     * so each test starts with an empty list.
     */
    private final List<Object> seen = new ArrayList<>();

    @Before
    public void idleAccountState() {
        // Chained assignment sets every named flag to false in one statement.
        login.IsLoginBeg = register.IsRegisterBeg = register.IsLogOutBeg = false;
        ForgetPass.IsForgetPassAuthBeg = ForgetPass.IsSetPassBeg = ForgetPass.IsGetPassWithPhoneBeg = ForgetPass.auth = false;
        edituserInfo.IsChangeNickNameBeg = edituserInfo.IsChangeUsernameBeg = edituserInfo.IsSetPhoneNoBeg = false;
        edituserInfo.IsGetCodeTaiedSetPhoneNoBeg = false;
        // All listeners add to the same list, so last() returns the latest callback from any of
        // them.
        login.setLoginChangeListener(seen::add);
        register.setOnRegisterChangeListener(seen::add);
        register.setOnLogOutChangeListener(seen::add);
        ForgetPass.setOnForgetPassAuthListener(seen::add);
        ForgetPass.setOnSetPassListener(seen::add);
        ForgetPass.setOnGetPassWithPhoneListener(seen::add);
        edituserInfo.setChangeNickNameChangeListener(seen::add);
        edituserInfo.setChangeUsernameChangeListener(seen::add);
        edituserInfo.setSetPhoneNoChangeListener(seen::add);
        edituserInfo.setGetCodeTaiedSetPhoneNoChangeListener(seen::add);
    }

    /** Polls as a game does until the answer is no longer "2" (loading). */
    private static String poll(Callable<String> result) throws Exception {
        // A one-element array lets the lambda store the answer. poll can then return the value
        // that ended the wait instead of calling result once more.
        String[] r = new String[1];
        waitUntil(() -> !"2".equals(r[0] = result.call()));
        return r[0];
    }

    private Object last() {
        // Throws IndexOutOfBoundsException when no listener has fired yet.
        return seen.get(seen.size() - 1);
    }

    private static String dt(String file) {
        return starter.readFile(starter.FolderPathDt, file);
    }

    private void loginWithPass(String phone) throws Exception {
        // Every player made here has password "pw", question "pet?" and answer "cat". Callers must
        // call start before this method.
        server.addPlayer(phone, "pw", "pet?", "cat");
        login.LoginUserWithPass(phone, "pw");
        assertEquals("1", poll(login::LoginResult));
    }

    @Test
    public void aRegisteredPhoneLogsInWithTheSmsCode() throws Exception {
        // Empty password, question and answer; the returned id is compared later with the stored
        // pid.
        String id = server.addPlayer("09120000001", "", "", "");
        start(StandInServer.DEFAULT_API_KEY);
        login.LoginUser("09120000001");
        assertEquals("1", poll(login::LoginResult));
        assertEquals(login.LoginResults.success, last());
        // The poll's "1" only means the code was sent; the player is not logged in until the code
        // is confirmed below.
        assertFalse(starter.IsLogined());

        // Confirms the login by sending "phone:code" with the code the server recorded for this
        // phone, then waits for the confirmation flag.
        new SendDataPost(host.getApplicationContext(), "LoginUser.php", "0", "09120000001:" + server.codeSentTo("09120000001")).execute();
        waitUntil(() -> starter.IsCheckCodeTaiedLogin);
        assertEquals("1", starter.CheckCodeTaiedResultLogin);
        assertEquals(id, dt("pid15.arp"));
        assertEquals("09120000001", dt("ph15.arp"));
        assertTrue(starter.IsLogined());
    }

    @Test
    public void aPlayerLogsInWithPassword() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        loginWithPass("09120000002");
        assertEquals(login.LoginResults.success, last());
        assertEquals(server.player("09120000002").id, dt("pid15.arp"));
        assertEquals("09120000002", dt("ph15.arp"));
        assertTrue(starter.IsLogined());
    }

    @Test
    public void aPhoneRegistersWithTheSmsCode() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // The anonymous pid stored by start. After registration the server's player for this phone
        // carries the same id, so registering attaches the phone to the existing player.
        String anonymous = dt("pid15.arp");
        register.RegisterUser("09120000003");
        assertEquals("1", poll(register::RegisterResult));
        assertEquals(register.RegisterResult.success, last());
        assertNotNull(server.codeSentTo("09120000003"));

        new SendDataPost(host.getApplicationContext(), "RegisterUser.php", "09120000003").execute();
        waitUntil(() -> starter.IsGetCodeTaied);
        assertEquals("1", starter.CodeTaieResult);
        assertEquals(anonymous, server.player("09120000003").id);
        assertEquals("09120000003", dt("ph15.arp"));
        assertTrue(starter.IsLogined());
    }

    @Test
    public void aPhoneRegistersWithPasswordAndSecurityQuestion() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // The question must be stored locally under "sqqi" first. Without it the same call answers
        // "5" with SecurityQuestionProblem, as registrationAndLogOutRefusedInTheWrongState shows.
        starter.SetData("sqqi", "pet?", starter.SyncType.Local);
        register.RegisterUser("09120000004", "pw4", "cat");
        assertEquals("1", poll(register::RegisterResult));
        assertEquals(register.RegisterResult.success, last());
        standin.Player p = server.player("09120000004");
        assertEquals("pw4", p.password);
        assertEquals("pet?", p.question);
        assertEquals("cat", p.answer);
        assertEquals(p.id, dt("pid15.arp"));
        assertTrue(starter.IsLogined());
    }

    @Test
    public void logOutStoresAFreshAnonymousPlayer() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        loginWithPass("09120000005");
        register.LogOut();
        assertEquals("1", poll(register::LogOutResult));
        assertEquals(register.LogOutResult.success, last());
        // After logout the stored pid belongs to a new server player with no phone, not to the one
        // that logged in.
        String pid = dt("pid15.arp");
        assertNotEquals(server.player("09120000005").id, pid);
        assertEquals("", server.playerById(pid).phone);
        assertEquals("123456789", dt("ac15.arp"));
        assertFalse(starter.IsLogined());
    }

    @Test
    public void aForgottenPasswordIsSetAfterTheRightAnswer() throws Exception {
        server.addPlayer("09120000006", "old", "pet?", "cat");
        start(StandInServer.DEFAULT_API_KEY);
        starter.SetData("sqqi", "pet?", starter.SyncType.Local);
        // The three steps run in order: ask by phone, answer the question, then set the new
        // password. SetPass without a right answer gives "-4", as shown further down.
        ForgetPass.GetPassWithPhone("09120000006");
        assertEquals("1", poll(ForgetPass::GetPassWithPhoneResult));
        assertEquals(ForgetPass.GetPassWithPhoneResult.success, last());
        ForgetPass.ForgetPassAuth("09120000006", "cat");
        assertEquals("1", poll(ForgetPass::ForgetPassAuthResult));
        // ForgetPassAuth reports through ForgetPass.ForgetPassResult, not a type named after the
        // method.
        assertEquals(ForgetPass.ForgetPassResult.success, last());
        ForgetPass.SetPass("new");
        assertEquals("1", poll(ForgetPass::SetPassResult));
        assertEquals(ForgetPass.SetPassResult.success, last());
        assertEquals("new", server.player("09120000006").password);
    }

    @Test
    public void nicknameUsernameAndPhoneAreChanged() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        // me is the server's own Player object. The checks below read its fields after each change
        // to see what the server stored.
        standin.Player me = server.playerById(dt("pid15.arp"));
        edituserInfo.ChangeNickName("Ali");
        assertEquals("1", poll(edituserInfo::ChangeNickNameResult));
        assertEquals(edituserInfo.ChangeNickNameResults.success, last());
        assertEquals("Ali", me.nickname);
        assertEquals("Ali", dt("nm15.arp"));
        edituserInfo.ChangeUsername("ali99");
        assertEquals("1", poll(edituserInfo::ChangeUsernameResult));
        assertEquals(edituserInfo.ChangeUsernameResults.success, last());
        assertEquals("ali99", me.username);
        assertEquals("ali99", dt("un15.arp"));

        edituserInfo.SetPhoneNo("09120000007");
        assertEquals("1", poll(edituserInfo::SetPhoneNoResult));
        assertEquals(edituserInfo.SetPhoneNoResults.success, last());
        String code = server.codeSentTo("09120000007");
        // The code the server sent is also kept locally in act15.arp.
        assertEquals(code, dt("act15.arp"));
        edituserInfo.SetPhoneNoCheckCodeTaied(code);
        assertEquals("1", poll(edituserInfo::SetPhoneNoCheckCodeTaiedResult));
        assertEquals(starter.CodeTaiedResults.success, last());
        assertEquals("09120000007", me.phone);
        assertEquals("09120000007", dt("ph15.arp"));
    }

    @Test
    public void loginFailsForAnUnknownPhoneAndAWrongPassword() throws Exception {
        server.addPlayer("09120000008", "pw", "", "");
        start(StandInServer.DEFAULT_API_KEY);
        login.LoginUser("09129999999");
        // An unknown phone answers "-3" with notExsist; a wrong password answers "-2" with Fail.
        assertEquals("-3", poll(login::LoginResult));
        assertEquals(login.LoginResults.notExsist, last());
        login.LoginUserWithPass("09120000008", "wrong");
        assertEquals("-2", poll(login::LoginResult));
        assertEquals(login.LoginResults.Fail, last());
        assertFalse(starter.IsLogined());
    }

    @Test
    public void registrationAndLogOutRefusedInTheWrongState() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        register.LogOut();
        // LogOut without a login answers "-3" with MustLogIn.
        assertEquals("-3", poll(register::LogOutResult));
        assertEquals(register.LogOutResult.MustLogIn, last());
        register.RegisterUser("09120000009", "pw", "cat");
        // "5" carries two meanings in this test, SecurityQuestionProblem here and
        // alreadyRegistered below; only the listener value tells them apart.
        assertEquals("5", poll(register::RegisterResult));
        assertEquals(register.RegisterResult.SecurityQuestionProblem, last());
        assertNull(server.player("09120000009"));

        loginWithPass("09120000010");
        register.RegisterUser("09120000011");
        assertEquals("5", poll(register::RegisterResult));
        assertEquals(register.RegisterResult.alreadyRegistered, last());
        // Registering by phone while logged in sends no code to that phone.
        assertNull(server.codeSentTo("09120000011"));
    }

    @Test
    public void aWrongSecurityAnswerLeavesThePasswordUnchangeable() throws Exception {
        server.addPlayer("09120000012", "old", "pet?", "cat");
        start(StandInServer.DEFAULT_API_KEY);
        starter.SetData("sqqi", "pet?", starter.SyncType.Local);
        ForgetPass.ForgetPassAuth("09120000012", "dog");
        // The wrong answer "dog" gives "-3". The following SetPass is then refused with "-4" and
        // notAuthorized, and the old password stays.
        assertEquals("-3", poll(ForgetPass::ForgetPassAuthResult));
        assertEquals(ForgetPass.ForgetPassResult.Fail, last());
        ForgetPass.SetPass("new");
        assertEquals("-4", poll(ForgetPass::SetPassResult));
        assertEquals(ForgetPass.SetPassResult.notAuthorized, last());
        assertEquals("old", server.player("09120000012").password);
    }

    @Test
    public void aTakenPhoneAndAWrongCodeAreRefused() throws Exception {
        server.addPlayer("09120000013", "", "", "");
        start(StandInServer.DEFAULT_API_KEY);
        standin.Player me = server.playerById(dt("pid15.arp"));
        edituserInfo.SetPhoneNo("09120000013");
        // A phone another player already holds answers "-2" with Exist.
        assertEquals("-2", poll(edituserInfo::SetPhoneNoResult));
        assertEquals(edituserInfo.SetPhoneNoResults.Exist, last());

        edituserInfo.SetPhoneNo("09120000014");
        assertEquals("1", poll(edituserInfo::SetPhoneNoResult));
        // Adding 1 to the sent code always gives a different code, for example "4821" becomes
        // "4822", which must be refused.
        edituserInfo.SetPhoneNoCheckCodeTaied(String.valueOf(Integer.parseInt(server.codeSentTo("09120000014")) + 1));
        assertEquals("-4", poll(edituserInfo::SetPhoneNoCheckCodeTaiedResult));
        assertEquals(starter.CodeTaiedResults.Incorrect, last());
        // A 20-digit code, too long for an int, is refused with "-4" as well; the player's phone
        // stays empty.
        edituserInfo.SetPhoneNoCheckCodeTaied("12345678901234567890");
        assertEquals("-4", poll(edituserInfo::SetPhoneNoCheckCodeTaiedResult));
        assertEquals("", me.phone);
    }

    @Test
    public void everyPollAnswersMinusOneBeforeTheStart() throws Exception {
        // No start is called in this test, so each of these 10 polls runs uninitialised.
        List<Callable<String>> polls = java.util.Arrays.asList(login::LoginResult, register::RegisterResult,
                register::LogOutResult, ForgetPass::ForgetPassAuthResult, ForgetPass::SetPassResult,
                ForgetPass::GetPassWithPhoneResult, edituserInfo::ChangeNickNameResult, edituserInfo::ChangeUsernameResult,
                edituserInfo::SetPhoneNoResult, edituserInfo::SetPhoneNoCheckCodeTaiedResult);
        for (Callable<String> p : polls) {
            assertEquals("-1", p.call());
            assertEquals("NotInitialized", last().toString());
        }
        // Equal sizes mean each poll fired exactly one listener callback.
        assertEquals(polls.size(), seen.size());
    }
}
