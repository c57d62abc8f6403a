/*
 * Tracks registration and logout as two independent polled operations in static fields. Each start
 * method records that an attempt has begun, then either sets a final code at once or starts a
 * SendDataPost request. RegisterResult() and LogOutResult() then read the code and report it to
 * their single listener as an enum value. They clear the flags once a final code is present. A
 * start call made while an attempt is still open is ignored, so a result must be polled to
 * completion before the next attempt.
 */
package arp.com.adok;

import java.util.Calendar;

public class register {
    /**
     * Registration code: "1" is success, "5" alreadyRegistered, "6" SecurityQuestionProblem and
     * "-2" Exsist; "0", "-3" or "-4" each mean Fail.
     */
    public static String RsgisterResult="-1";
    public  static  boolean IsRegister=false;
    public  static  boolean IsRegisterBeg=false;
    public  static  boolean withPass=false;
    /**
     * Last value sent to the listener; it is only assigned when a listener is set.
     */
    static RegisterResult registerResult = RegisterResult.none;
    private static OnRegisterChangeListener onRegisterChange = null;
    public static void setOnRegisterChangeListener(OnRegisterChangeListener l) { onRegisterChange = l; }


    public static void RegisterUser(String PhoneNo) {
        // This guard drops the call while a registration is open; RegisterResult() reopens it only
        // after reporting a final code.
        if (!IsRegisterBeg)
        {
            withPass=false;
            IsRegisterBeg=true;
            IsRegister=false;
            // When already logged in, the attempt is completed immediately with code "5" and no
            // request is made.
            if (starter.IsLogined())
            {
                IsRegisterBeg=true;
                RsgisterResult="5";
                IsRegister=true;
            }
            else {
                starter.CanSendCodeTaied=true;
                starter.startTimeCodeTaied=(Calendar.getInstance().getTimeInMillis()/1000);
                starter.writeFile(starter.FolderPathMe, "tmpph15.arp", PhoneNo);
                // Unlike the login version, no "login" argument follows the phone number here.
                new SendDataPost(starter.currentActivity.getApplicationContext(), "CheckPhone.php", PhoneNo).execute();
            }
        }
    }

    public static void RegisterUser(String PhoneNo, String Password, String SecurityAnswer){
        if(!IsRegisterBeg) {
            withPass=true;
            IsRegisterBeg = true;
            IsRegister = false;
            if (starter.IsLogined()) {
                IsRegisterBeg = true;
                RsgisterResult = "5";
                IsRegister = true;
            } else {
                // The security question comes from stored data under "sqqi", not from the caller.
                String securityQuestion=starter.GetData("sqqi");
                // A value containing "none" or "-1" counts as no question. Code "6" is then stored
                // as a finished result and nothing is sent, so the next poll reports
                // SecurityQuestionProblem.
                if (securityQuestion=="" || securityQuestion.contains("none") || securityQuestion.contains("-1"))
                {
                    IsRegisterBeg = true;
                    RsgisterResult = "6";
                    IsRegister = true;
                }
                else {
                    new SendDataPost(starter.currentActivity.getApplicationContext(), "RegisterUser.php", PhoneNo, Password, securityQuestion, SecurityAnswer).execute();
                }
            }
        }
    }

    public interface OnRegisterChangeListener{
        public void OnRegisterChange(RegisterResult registerResult);
    }

    public enum RegisterResult{
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        Exsist,
        UserNameProblem,
        PassProblem,
        PhoneNoProblem,
        NickNameProblem,
        alreadyRegistered,
        SecurityQuestionProblem
    }

    /**
     * Polling returns "-1" while starter.CanUse is false, "none" when no registration is open and
     * "2" while IsRegister is false; otherwise it returns a final value. For example, a stored
     * "-4" notifies Fail and returns "-3", because that branch keeps the default result.
     */
    public static String RegisterResult(){
        if (!starter.CanUse)
        {
            if (onRegisterChange!=null)
            {
                registerResult = RegisterResult.NotInitialized;
                onRegisterChange.OnRegisterChange(registerResult);
            }
            return "-1";
        }
        if (IsRegisterBeg)
        {
            // Default result for the "0", "-3" and "-4" branches, which set no result of their
            // own.
            String result="-3";
            if (IsRegister)
            {
                if (RsgisterResult=="1")
                {
                    result="1";
                    if (onRegisterChange!=null)
                    {
                        registerResult = RegisterResult.success;
                        onRegisterChange.OnRegisterChange(registerResult);
                    }
                }
                else {
                    if (RsgisterResult=="5")
                    {
                        result="5";
                        if (onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.alreadyRegistered;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    else if (RsgisterResult=="6"){
                        if (onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.SecurityQuestionProblem;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                        // Callers see "5" here, just as for an existing login; only the listener
                        // can tell the security-question case apart.
                        result="5";
                    }
                    else {
                        if (RsgisterResult=="-2")
                        {
                            result="-2";
                            if (onRegisterChange!=null)
                            {
                                registerResult = RegisterResult.Exsist;
                                onRegisterChange.OnRegisterChange(registerResult);
                            }
                        }
                        else {
                            if (RsgisterResult=="0")
                            {
                                if (onRegisterChange!=null)
                                {
                                    registerResult = RegisterResult.Fail;
                                    onRegisterChange.OnRegisterChange(registerResult);
                                }
                            }
                            else {
                                if (RsgisterResult=="-3")
                                {
                                    if (onRegisterChange!=null)
                                    {
                                        registerResult = RegisterResult.Fail;
                                        onRegisterChange.OnRegisterChange(registerResult);
                                    }
                                }
                                else {
                                    if (RsgisterResult=="-4")
                                    {
                                        if (onRegisterChange!=null)
                                        {
                                            registerResult = RegisterResult.Fail;
                                            onRegisterChange.OnRegisterChange(registerResult);
                                        }
                                    }
                                    else {
                                        // Any other code returns "-1" and notifies no listener,
                                        // but still closes the attempt.
                                        result="-1";
                                    }
                                }
                            }
                        }
                    }
                }
                // Resetting both flags lets a new RegisterUser call through and makes further
                // polls return "none".
                IsRegisterBeg=false;
                IsRegister=false;
            }
            else
            {
                result="2";
                if (onRegisterChange!=null)
                {
                    registerResult = RegisterResult.Loading;
                    onRegisterChange.OnRegisterChange(registerResult);
                }
            }
            return result;
        }
        else
        {
            return "none";
        }
    }

    /**
     * Logout code: "-3" means no login was present and "1" means success; any other final value is
     * treated as failure.
     */
    public static String LogOutResultv="-1";
    public static boolean IsLogOut=false;
    public static boolean IsLogOutBeg=false;
    static LogOutResult logOutResult = LogOutResult.none;
    /**
     * A separate single listener for logout results, independent of the registration listener.
     */
    private static OnLogOutChangeListener onLogOutChange = null;
    public static void setOnLogOutChangeListener(OnLogOutChangeListener l) { onLogOutChange = l; }

    public interface OnLogOutChangeListener{
        public void OnLogOutChange(LogOutResult logOutResult);
    }

    public enum LogOutResult{
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        MustLogIn
    }
    /**
     * Ignored while a logout is open. Without a login, the attempt is finished at once with "-3",
     * which the next poll reports as MustLogIn.
     */
    public static void LogOut(){
        if (!IsLogOutBeg){
            if (!starter.IsLogined()){
                LogOutResultv="-3";
                IsLogOutBeg=true;
                IsLogOut=true;
            }
            else {
                IsLogOutBeg = true;
                IsLogOut = false;
                new SendDataPost(starter.currentActivity.getApplicationContext(), "LogOut.php").execute();
            }
        }
    }

    /**
     * Follows the same polling pattern as RegisterResult(), but codes are trimmed and compared as
     * text, so " 1\n" counts as success. Any other final value gives Fail and returns "-2".
     */
    public static String LogOutResult(){
        if (!starter.CanUse)
        {
            if (onLogOutChange!=null)
            {
                logOutResult = LogOutResult.NotInitialized;
                onLogOutChange.OnLogOutChange(logOutResult);
            }
            return "-1";
        }
        if (IsLogOutBeg)
        {
            String result="1";
            if (IsLogOut)
            {
                if (LogOutResultv.trim().compareTo("-3")==0)
                {
                    if (onLogOutChange!=null)
                    {
                        logOutResult = LogOutResult.MustLogIn;
                        onLogOutChange.OnLogOutChange(logOutResult);
                    }
                    result="-3";
                }
                else {
                    if (LogOutResultv.trim().compareTo("1") == 0) {
                        if (onLogOutChange!=null)
                        {
                            logOutResult = LogOutResult.success;
                            onLogOutChange.OnLogOutChange(logOutResult);
                        }
                        result = "1";
                    } else {
                        if (onLogOutChange!=null)
                        {
                            logOutResult = LogOutResult.Fail;
                            onLogOutChange.OnLogOutChange(logOutResult);
                        }
                        result = "-2";
                    }
                }
                // Closing the attempt here allows the next LogOut call and makes later polls
                // return "none".
                IsLogOutBeg=false;
                IsLogOut=false;
            }
            else
            {
                // The request is still pending: IsLogOutBeg stays set, so each poll reports
                // Loading again until IsLogOut becomes true.
                result="2";
                if (onLogOutChange!=null)
                {
                    logOutResult = LogOutResult.Loading;
                    onLogOutChange.OnLogOutChange(logOutResult);
                }
            }
            return result;
        }
        else
        {
            return "none";
        }
    }
}
