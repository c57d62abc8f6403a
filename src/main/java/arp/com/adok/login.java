/*
 * Tracks one login attempt in static fields shared by the whole process. LoginUser and
 * LoginUserWithPass reset the flags and mark an attempt as begun. Each then either records code
 * "5" at once, when starter reports a login, or starts a SendDataPost request. LoginResult() is
 * then polled: it turns the current code into a LoginResults value, passes it to the registered
 * listener and ends the attempt once IsLogin is true. Polling before any attempt has begun just
 * returns "none".
 */
package arp.com.adok;

import java.util.Calendar;

public class login {
    /**
     * Status code read by LoginResult(): "1" maps to success, "5" to alreadyRegistered, "-2" to
     * Fail and "-3" to notExsist.
     */
    public  static String LoginResult="-1";
    public  static  boolean IsLogin=false;
    public  static  boolean IsLoginBeg=false;
    public  static  boolean withPass=false;
    static LoginResults loginResult = LoginResults.none;
    /**
     * Only one listener is kept; a later call replaces it, and null turns notifications off.
     */
    private static OnLoginListener onLoginChange = null;
    public static void setLoginChangeListener(OnLoginListener l) { onLoginChange = l; }


    public static void LoginUser(String PhoneNo) {
        withPass=false;
        IsLogin=false;
        IsLoginBeg=true;
        // When starter already reports a login, the attempt finishes at once with code "5", so the
        // next poll reports alreadyRegistered without any request being sent.
        if (starter.IsLogined()) {
            LoginResult = "5";
            IsLogin = true;
            IsLoginBeg = true;
        } else {
            starter.CanSendCodeTaied = true;
            // Stores the current time in whole seconds; for example, 12,345,678 ms becomes 12,345.
            starter.startTimeCodeTaied = (Calendar.getInstance().getTimeInMillis() / 1000);
            starter.writeFile(starter.FolderPathMe, "tmpph15.arp", PhoneNo);
            new SendDataPost(starter.currentActivity.getApplicationContext(), "CheckPhone.php", "login", PhoneNo).execute();
        }
    }

    public static void LoginUserWithPass(String PhoneNo, String Password){
        withPass=true;
        IsLogin=false;
        IsLoginBeg=true;
        if (starter.IsLogined()) {
            IsLogin = true;
            LoginResult = "5";
            IsLoginBeg = true;
        } else {
            new SendDataPost(starter.currentActivity.getApplicationContext(), "LoginUser.php", "1", PhoneNo, Password).execute();
        }
    }

    public interface OnLoginListener{
        public void OnLoginChange(LoginResults loginResults);
    }

    public enum LoginResults{
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        notExsist,
        UserNameProblem,
        PassProblem,
        alreadyRegistered
    }

    /**
     * Returns "-1" while starter.CanUse is false, "none" when no attempt has begun, and "2" while
     * IsLogin is still false. Otherwise it returns the recognised code. An unrecognised code with
     * IsLogin true returns "-1" and notifies nobody.
     */
    public static String LoginResult(){
        if (!starter.CanUse)
        {
            if (onLoginChange!=null)
            {
                loginResult = LoginResults.NotInitialized;
                onLoginChange.OnLoginChange(loginResult);
            }
            return "-1";
        }
        if (IsLoginBeg) {
            String result = "-1";
            if (IsLogin) {
                if (LoginResult == "1") {
                    result = "1";
                    if (onLoginChange!=null)
                    {
                        loginResult = LoginResults.success;
                        onLoginChange.OnLoginChange(loginResult);
                    }
                } else {
                    if (LoginResult == "5") {
                        result = "5";
                        if (onLoginChange!=null)
                        {
                            loginResult = LoginResults.alreadyRegistered;
                            onLoginChange.OnLoginChange(loginResult);
                        }
                    } else {
                        if (LoginResult == "-2") {
                            result = "-2";
                            if (onLoginChange!=null)
                            {
                                loginResult = LoginResults.Fail;
                                onLoginChange.OnLoginChange(loginResult);
                            }
                        } else {
                            if (LoginResult == "-3") {
                                result = "-3";
                                if (onLoginChange!=null)
                                {
                                    loginResult = LoginResults.notExsist;
                                    onLoginChange.OnLoginChange(loginResult);
                                }
                            }
                        }
                    }
                }
                // Ending the attempt here means a final result is reported only once, and later
                // polls return "none" until a new login starts. The Loading branch leaves the
                // attempt open so that polling can continue.
                IsLoginBeg = false;
            } else {
                result = "2";
                if (onLoginChange!=null)
                {
                    loginResult = LoginResults.Loading;
                    onLoginChange.OnLoginChange(loginResult);
                }
            }
            return result;
        }
        else {
            return "none";
        }
    }
}
