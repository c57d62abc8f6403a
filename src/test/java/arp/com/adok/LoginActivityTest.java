/*
 * Drives LoginActivity through its panels against the server the base class starts for the whole
 * class, and checks what each step shows and which files the library stores. Each test first calls
 * start so that a started player exists. It then opens the screen and works the activity's own
 * button and text fields directly. Finally it reads the results back with stored and the server's
 * records. The server keeps its players between tests, so each instance takes an unused phone
 * number from a static counter. Panel checks go through assertShown, which expects hidden panels
 * to be INVISIBLE.
 */
package arp.com.adok;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Player;
import standin.StandInServer;

import static org.junit.Assert.*;

/** The login screen, opened by the game after the start. */
public class LoginActivityTest extends LibraryTest {
    /**
     * Shared by every instance in the class; JUnit builds a new instance per test, so each field
     * initialiser moves it on (the first instance gets 09121000000, the next 09121000001), and the
     * registration test takes one more for its second number.
     */
    static int nextPhone = 1000000;
    /** The stand-in keeps its players for the whole class: a new number per test. */
    final String phone = "0912" + nextPhone++;

    /**
     * Built from an explicit intent on the host activity and set up through resume, so the panels
     * are laid out and their clicks run the activity's handlers.
     */
    LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(host, LoginActivity.class)).setup().get();
    }

    /**
     * Reads from FolderPathDt, where the login steps write the player's id, phone, code, name and
     * e-mail.
     */
    static String stored(String file) {
        return starter.readFile(starter.FolderPathDt, file);
    }

    /**
     * The first view must be VISIBLE and each of the rest INVISIBLE; a view set to GONE fails the
     * check.
     */
    static void assertShown(View shown, View... hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        for (View v : hidden)
            assertEquals(View.INVISIBLE, v.getVisibility());
    }

    @Test
    public void loginByPhoneStoresThePlayerAndFinishes() throws Exception {
        // Registers the number beforehand so the login request finds a player, and keeps the id
        // the server gave it.
        String pid = server.addPlayer(phone, "", "", "");
        start(StandInServer.DEFAULT_API_KEY);
        LoginActivity a = open();
        a.btnGoToLogin.performClick();
        a.txtPhoneNo.setText(phone);
        // Sending the number makes the server record a code for it, which codeSentTo returns
        // later.
        a.btnSendPhoneNo.performClick();
        assertShown(a.rl_codeTaied, a.rl_phoneNo, a.rl_main);
        assertFalse(a.isFinishing());
        // The exact code the server recorded, so the confirmation succeeds.
        a.txtCodeTaied.setText(server.codeSentTo(phone));
        a.btnCodeTaied.performClick();

        // A correct code finishes the screen and stores the server's id, the phone and the
        // confirmed code.
        assertTrue(a.isFinishing());
        assertEquals(pid, stored("pid15.arp"));
        assertEquals(phone, stored("ph15.arp"));
        assertEquals(server.codeSentTo(phone), stored("ac15.arp"));
        assertTrue(starter.IsLogined());
        // FolderPathMe's sh15.arp holds the letter M followed by the player id.
        assertEquals("M" + pid, starter.readFile(starter.FolderPathMe, "sh15.arp"));
    }

    @Test
    public void emptyPhoneAndWrongCodeKeepTheScreenAndBackWalksThePanels() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        LoginActivity a = open();
        // Opening the screen leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // On opening, only the main panel is visible; cancel, back and the other panels stay
        // hidden.
        assertShown(a.rl_main, a.btnCancel, a.btnback, a.rl_login, a.rl_Register, a.rl_Register_Phone);
        // the started player registers on the registration panel (AddUser.php), then types a wrong code
        a.btnGoToRegister.performClick();
        assertShown(a.rl_phoneNo_reg, a.rl_codeTaied_reg, a.rl_Register_Phone);
        a.txtPhoneNo_reg.setText(phone);
        a.txtName_reg.setText("Sara");
        // The registration request stores the id the server returns in pid15.arp while the code
        // panel is shown.
        a.btnSendPhoneNo_reg.performClick();
        assertShown(a.rl_codeTaied_reg, a.rl_phoneNo_reg);
        assertEquals(server.player(phone).id, stored("pid15.arp"));
        // A one-digit code that cannot match the one sent, so the screen shows its invalid-code
        // toast and neither finishes nor logs in.
        a.txtCodeTaied_reg.setText("1");
        a.btnCodeTaied_reg.performClick();
        assertEquals("کد وارد شده نا معتبر است", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(starter.IsLogined());
        // The first back leaves the code panel for the registration phone panel; the second
        // returns to the main panel.
        a.onBackPressed();
        assertShown(a.rl_phoneNo_reg, a.rl_codeTaied_reg);
        a.onBackPressed();
        assertShown(a.rl_main, a.rl_Register, a.btnback);
        // login: an empty number, then the code panel, and back through both
        a.btnGoToLogin.performClick();
        // With the number field empty the request is not sent: a toast asks for it and the phone
        // panel stays.
        a.btnSendPhoneNo.performClick();
        assertEquals("شماره تماس را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertShown(a.rl_phoneNo, a.rl_codeTaied);
        a.txtPhoneNo.setText(phone);
        a.btnSendPhoneNo.performClick();
        // The back button on the code panel does what the system back does there: it returns to
        // the phone panel.
        a.btnback.performClick();
        assertShown(a.rl_phoneNo, a.rl_codeTaied);
        a.onBackPressed();
        assertShown(a.rl_main, a.rl_login, a.btnback);
        assertFalse(a.isFinishing());
    }

    @Test
    public void skipStoresAnAnonymousPlayerWhoCanStillLogIn() throws Exception {
        // With CanSkipReg set the cancel button is shown on the main panel.
        starter.CanSkipReg = true;
        start(StandInServer.DEFAULT_API_KEY);
        String started = stored("pid15.arp");
        LoginActivity a = open();
        assertShown(a.btnCancel);
        // Skipping registers a new anonymous player, so the stored id replaces the one the start
        // stored, its phone on the server is empty and the stored code is 11111.
        a.btnCancel.performClick();

        assertTrue(a.isFinishing());
        String pid = stored("pid15.arp");
        assertNotEquals(started, pid);
        assertEquals("", server.playerById(pid).phone);
        assertEquals("11111", stored("ac15.arp"));
        // the skipped player is not logged in: login by a registered phone sends its request
        server.addPlayer(phone, "", "", "");
        // Polls LoginResult while it reads 2, keeping the last value in the array because the
        // lambda can only capture an effectively final variable; a registered phone ends with 1.
        login.LoginUser(phone);
        String[] r = new String[1];
        waitUntil(() -> !"2".equals(r[0] = login.LoginResult()));
        assertEquals("1", r[0]);
    }

    @Test
    public void registrationThroughThePhonePanelStoresThePlayer() throws Exception {
        // A second unused number, from its own prefix and the shared counter, that is registered
        // in advance to test the duplicate check.
        String taken = "0935" + nextPhone++;
        server.addPlayer(taken, "", "", "");
        start(StandInServer.DEFAULT_API_KEY);
        String pid = stored("pid15.arp");
        // as in a later run that opens the screen before getServer.php answers: no player id is loaded
        starter.playerId = "";
        starter.ServerName = "";
        LoginActivity a = open();
        a.btnGoToRegister.performClick();
        assertShown(a.rl_phoneNo_Phone, a.rl_codeTaied_Phone, a.rl_Register);
        a.txtPhoneNo_Phone.setText(taken);
        a.txtName_Phone.setText("Sara & Ali");
        // The taken number is refused with a duplicate-number toast and the phone panel stays.
        a.btnSendPhoneNo_Phone.performClick();
        assertEquals("شماره وارد شده تکراری است.", ShadowToast.getTextOfLatestToast());
        assertEquals(StandInServer.GAME_HOST, starter.ServerName);
        assertShown(a.rl_phoneNo_Phone, a.rl_Register);
        a.txtPhoneNo_Phone.setText(phone);
        a.txtEmail_Phone.setText("sara@mail.example");
        a.btnSendPhoneNo_Phone.performClick();
        assertShown(a.rl_codeTaied_Phone, a.rl_phoneNo_Phone);
        a.txtCodeTaied_Phone.setText(server.codeSentTo(phone));
        // Registering through this panel keeps the started player's id on the server instead of
        // creating a new player, and the nickname with an ampersand arrives and is stored
        // unchanged.
        a.btnCodeTaied_Phone.performClick();

        assertTrue(a.isFinishing());
        Player p = server.player(phone);
        assertEquals(pid, p.id);
        assertEquals("Sara & Ali", p.nickname);
        assertEquals(pid, stored("pid15.arp"));
        assertEquals("Sara & Ali", stored("nm15.arp"));
        assertEquals("sara@mail.example", stored("em15.arp"));
        assertEquals(phone, stored("ph15.arp"));
        assertTrue(starter.IsLogined());
    }

    @Test
    public void theCodeOnlyScreenConfirmsAResentCode() throws Exception {
        server.addPlayer(phone, "", "", "");
        start(StandInServer.DEFAULT_API_KEY);
        LoginActivity first = open();
        first.btnGoToLogin.performClick();
        first.txtPhoneNo.setText(phone);
        first.btnSendPhoneNo.performClick();
        // The code from the first request, compared below to show that the new screen requested a
        // fresh one.
        String sent = server.codeSentTo(phone);
        // the game opens the screen again for the code alone; the new screen asks for the code again
        starter.JustCodeTaied = true;
        LoginActivity a = open();
        assertShown(a.rl_codeTaied, a.rl_main, a.rl_phoneNo);
        // Asking again makes the server record a new code, and only that newer code is accepted
        // and stored.
        a.btnReqCodeTaied.performClick();
        assertNotEquals(sent, server.codeSentTo(phone));
        a.txtCodeTaied.setText(server.codeSentTo(phone));
        a.btnCodeTaied.performClick();
        assertTrue(a.isFinishing());
        assertEquals(server.codeSentTo(phone), stored("ac15.arp"));
    }

    @Test
    public void aFailedRequestStoresNothingAndKeepsThePhonePanel() throws Exception {
        starter.CanSkipReg = true;
        start(StandInServer.DEFAULT_API_KEY);
        String pid = stored("pid15.arp"), ac = stored("ac15.arp");
        // Points the requests at a host that gives no answer, so the number's request fails.
        starter.ServerName = "down.standin.example";   // the game server does not answer
        LoginActivity a = open();
        a.btnGoToLogin.performClick();
        a.txtPhoneNo.setText(phone);
        a.btnSendPhoneNo.performClick();
        // After the failed request the phone panel is still showing.
        assertShown(a.rl_phoneNo, a.rl_codeTaied);
        a.onBackPressed();
        // Cancel still finishes the screen, but with the server unreachable the stored id and code
        // stay as the start left them.
        a.btnCancel.performClick();
        assertTrue(a.isFinishing());
        assertEquals(pid, stored("pid15.arp"));
        assertEquals(ac, stored("ac15.arp"));
    }

    @Test
    public void anEmptyCodeBeforeAnyCodeCameAndANamelessRegistrationAreRefused() throws Exception {
        start(StandInServer.DEFAULT_API_KEY);
        String ac = stored("ac15.arp");
        starter.JustCodeTaied = true;
        LoginActivity a = open();
        // An empty code submitted before any code was requested neither finishes the screen nor
        // changes the stored code.
        a.btnCodeTaied.performClick();
        assertFalse(a.isFinishing());
        assertEquals(ac, stored("ac15.arp"));
        a.btnGoToRegister.performClick();
        a.txtPhoneNo_reg.setText(phone);
        // A registration without a name shows a name-required toast and never reaches the server,
        // which has no player for the number.
        a.btnSendPhoneNo_reg.performClick();
        assertEquals("لطفا نام خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertNull(server.player(phone));
    }
}
