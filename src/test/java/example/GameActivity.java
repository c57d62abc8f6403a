package example;

import android.app.Activity;
import android.os.Bundle;

import arp.com.adok.SendDataPost;
import arp.com.adok.VidAdverHandler;
import arp.com.adok.login;
import arp.com.adok.starter;

/** The example game: it starts the library with its API key and offers the game's calls. */
public class GameActivity extends Activity {
    public static final String API_KEY = "test-api-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of this activity, so Start is called again whenever Android
        // recreates it.
        starter.Start(this, API_KEY);
    }

    public void showAd() {
        VidAdverHandler.ShowAdv();
    }

    public String adResult() {
        return VidAdverHandler.AdvsResult();
    }

    public void logIn(String phoneNo) {
        login.LoginUser(phoneNo);
    }

    public String loginResult() {
        return login.LoginResult();
    }

    /** Sends the confirmation code the player received by SMS; read starter.CheckCodeTaiedResultLogin. */
    public void confirmLoginCode(String phoneNo, String code) {
        // Phone and code go as one value joined by ':'. The task gets the application context, not
        // this activity.
        new SendDataPost(getApplicationContext(), "LoginUser.php", "0", phoneNo + ":" + code).execute();
    }
}
