/*
 * Runs four server-backed profile edits over static state: nickname, username, phone number, and
 * confirmation of the phone number by a code. Each uses the same start-then-poll pattern. A start
 * method marks its request in progress, clears the reply-arrived flag and fires a SendDataPost to
 * a PHP endpoint. A result method, polled by the caller, turns the section's result string into an
 * enum status, passes it to the registered listener and ends the request once the reply has
 * arrived. Because all state is static, each section has at most one request in progress across
 * the whole app.
 */
package arp.com.adok;

import java.util.Calendar;

public class edituserInfo {

    /**
     * Marks that the reply for the current nickname request is in. This class only ever assigns
     * false to it, and the poll treats true as the reply having arrived.
     */
    public static  boolean IsChangeNickName=false;
    /**
     * True from ChangeNickName until a poll sees the reply; while it is true, further
     * ChangeNickName calls are dropped.
     */
    public static  boolean IsChangeNickNameBeg=false;
    /**
     * Raw reply code read by the poll: "1" success, "-4" Fail, "-1" NotInitialized. Any other
     * value is returned as is, with no listener call.
     */
    public static  String  ChangeNickNameResult="-1";
    /**
     * Kept so that a successful reply can write the requested name to the nm15.arp file.
     */
    public static  String  newNickName="-1";
    /**
     * Last status handed to the listener; this class assigns it but does not read it.
     */
    static         ChangeNickNameResults changeNickNameResult                = ChangeNickNameResults.none;
    public enum  ChangeNickNameResults {
        NotInitialized,
        success,
        Fail,
        none,
        Loading
    }
    //------------------------------------------------------
    public interface  OnChangeNickNameListener {
        void OnChangeNickNameChange(ChangeNickNameResults status);
    }
    /**
     * Single listener slot: setting a new listener replaces the old one, and null stops
     * notifications, since every notify site checks for null.
     */
    private static OnChangeNickNameListener onChangeNickNameChange=null;

    public static void setChangeNickNameChangeListener (OnChangeNickNameListener listener) {
        onChangeNickNameChange=listener;
    }
    //------------------------------------------------------
    /**
     * ChangeNickName :ارسال نام مستعار جدید کاربر به سرور
     */
    public static void ChangeNickName(String NewNickName)
    {
        // While a previous nickname request is unresolved the call is dropped, so the new name is
        // neither sent nor remembered.
        if (!IsChangeNickNameBeg)
        {
            // Cleared before sending, because a true left over from the previous request would
            // make the next poll finish at once with the old reply code.
            IsChangeNickName=false;
            IsChangeNickNameBeg=true;
            newNickName=NewNickName;
            // Needs starter.currentActivity to be set. The request runs asynchronously, so this
            // returns before any reply exists.
            new SendDataPost(starter.currentActivity.getApplicationContext(),"ChangeNickName.php",NewNickName).execute();
        }
    }

    /**
     * Polled after ChangeNickName. Just after the call it returns "2" and reports Loading. Once a
     * "1" reply is in, it saves the name, reports success, returns "1" and clears the in-progress
     * flag, so the next poll returns "none".
     */
    public static String  ChangeNickNameResult()
    {
        // When starter is not ready it reports NotInitialized and returns "-1" without touching
        // the request flags, so a pending request can still be polled later.
        if(!starter.CanUse)
        {
            if (onChangeNickNameChange!=null)
            {
                changeNickNameResult=ChangeNickNameResults.NotInitialized;
                onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
            }
            return "-1";
        }

        String re="-8";
        if (IsChangeNickNameBeg)
        {
            if (IsChangeNickName)
            {
                re = ChangeNickNameResult;
                switch(re)
                {
                    case "-1" :
                        if (onChangeNickNameChange!=null)
                        {
                            changeNickNameResult=ChangeNickNameResults.NotInitialized;
                            onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                        }
                        break;
                    case "-4" :
                        if (onChangeNickNameChange!=null)
                        {
                            changeNickNameResult=ChangeNickNameResults.Fail;
                            onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                        }
                        break;
                    case "1" :
                        if (onChangeNickNameChange!=null)
                        {
                            // Saves the requested name under starter.FolderPathDt before reporting
                            // success; this step sits inside the listener check.
                            starter.writeFile(starter.FolderPathDt,"nm15.arp",newNickName);
                            changeNickNameResult=ChangeNickNameResults.success;
                            onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                        }
                        break;
                }
                // Clearing this flag ends the request for every reply value, including ones the
                // switch does not match, and lets the next ChangeNickName call through.
                IsChangeNickNameBeg = false;
            }
            else
            {
                if (onChangeNickNameChange!=null)
                {
                    changeNickNameResult=ChangeNickNameResults.Loading;
                    onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                }
                // "2" means the request was sent but has no reply yet.
                re="2";
            }
            return re;
        }

        return "none";
    }
    //---------------------------------------------------------------------------------------------------------end-ChangeNickName

    //---------------------------------------------------------------------------------------------------------start-ChangeUsername
    public static  boolean IsChangeUsername=false;
    /**
     * Same start-then-poll protocol as the nickname section, using the ChangeUsername.php endpoint
     * and the un15.arp file. The poll below produces none of the Exist, UserNameProblem or
     * mustLogin values.
     */
    public static  boolean IsChangeUsernameBeg=false;
    public static  String  ChangeUsernameResult="-1";
    public static  String  newUsername="-1";
    static         ChangeUsernameResults changeUsernameResult                = ChangeUsernameResults.none;
    public enum  ChangeUsernameResults {
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        Exist,
        UserNameProblem,
        mustLogin
    }
    //------------------------------------------------------
    public interface  OnChangeUsernameListener {
        void OnChangeUsernameChange(ChangeUsernameResults status);
    }
    private static OnChangeUsernameListener onChangeUsernameChange=null;

    public static void setChangeUsernameChangeListener (OnChangeUsernameListener listener) {
        onChangeUsernameChange=listener;
    }
    //------------------------------------------------------
    /**
     * ChangeUsername :ارسال نام کاربری جدید به سرور
     */
    public static void ChangeUsername(String NewUsername)
    {
        // A call made while a username request is pending is dropped entirely.
        if (!IsChangeUsernameBeg)
        {
            // Reset for the same reason as in ChangeNickName: a stale true would end the next poll
            // with the previous reply.
            IsChangeUsername=false;
            IsChangeUsernameBeg=true;
            newUsername=NewUsername;
            new SendDataPost(starter.currentActivity.getApplicationContext(),"ChangeUsername.php",NewUsername).execute();
        }
    }

    public static String  ChangeUsernameResult()
    {
        // Not-ready case: reports NotInitialized and returns "-1" while leaving the pending
        // request intact.
        if(!starter.CanUse)
        {
            if (onChangeUsernameChange!=null)
            {
                changeUsernameResult=ChangeUsernameResults.NotInitialized;
                onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
            }
            return "-1";
        }

        String re="-8";
        if (IsChangeUsernameBeg)
        {
            if (IsChangeUsername)
            {
                re = ChangeUsernameResult;
                switch(re)
                {
                    case "-1" :
                        if (onChangeUsernameChange!=null)
                        {
                            changeUsernameResult=ChangeUsernameResults.NotInitialized;
                            onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                        }
                        break;
                    case "-4" :
                        if (onChangeUsernameChange!=null)
                        {
                            changeUsernameResult=ChangeUsernameResults.Fail;
                            onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                        }
                        break;
                    case "1" :
                        if (onChangeUsernameChange!=null)
                        {
                            // Writes the new username to un15.arp under FolderPathDt, again only
                            // inside the listener check.
                            starter.writeFile(starter.FolderPathDt,"un15.arp",newUsername);
                            changeUsernameResult=ChangeUsernameResults.success;
                            onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                        }
                        break;
                }
                // Ends the request whatever the reply was, so an unrecognized code is returned
                // once and then "none" follows.
                IsChangeUsernameBeg = false;
            }
            else
            {
                if (onChangeUsernameChange!=null)
                {
                    changeUsernameResult=ChangeUsernameResults.Loading;
                    onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                }
                re="2";
            }
            return re;
        }

        return "none";
    }
    //---------------------------------------------------------------------------------------------------------end-ChangeUsername

    //---------------------------------------------------------------------------------------------------------start-SetPhoneNo
    public static  boolean IsSetPhoneNo=false;
    /**
     * Same protocol for sending a phone number to SetPhoneNo.php. Here the number itself is not
     * kept, and the replies "-2" and "-3" map to Exist and Fail.
     */
    public static  boolean IsSetPhoneNoBeg=false;
    public static  String  SetPhoneNoResult="-1";
    static         SetPhoneNoResults setPhoneNoResult                = SetPhoneNoResults.none;
    public enum  SetPhoneNoResults {
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        Exist,
        PhoneNoProblem,
        mustLogin
    }
    //------------------------------------------------------
    public interface  OnSetPhoneNoListener {
        void OnSetPhoneNoChange(SetPhoneNoResults status);
    }
    private static OnSetPhoneNoListener onSetPhoneNoChange=null;

    public static void setSetPhoneNoChangeListener (OnSetPhoneNoListener listener) {
        onSetPhoneNoChange=listener;
    }
    //------------------------------------------------------
    /**
     * SetPhoneNo :ارسال اطلاعت تلفن کاربر به سرور
     */
    public static void SetPhoneNo(String PhoneNumber)
    {
        if (!IsSetPhoneNoBeg)
        {
            IsSetPhoneNo=false;
            IsSetPhoneNoBeg=true;
            // The number is only posted; nothing is stored locally at this step.
            new SendDataPost(starter.currentActivity.getApplicationContext(),"SetPhoneNo.php",PhoneNumber).execute();
        }
    }

    public static String  SetPhoneNoResult()
    {
        if(!starter.CanUse)
        {
            if (onSetPhoneNoChange!=null)
            {
                setPhoneNoResult=SetPhoneNoResults.NotInitialized;
                onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
            }
            return "-1";
        }

        String re="-8";
        if (IsSetPhoneNoBeg)
        {
            if (IsSetPhoneNo)
            {
                re = SetPhoneNoResult;
                switch(re)
                {
                    case "-1" :
                        if (onSetPhoneNoChange!=null)
                        {
                            setPhoneNoResult=SetPhoneNoResults.NotInitialized;
                            onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                        }
                        break;
                    // "-2" reports Exist and "-3" reports Fail. A "-4" reply, which the two
                    // sections above treat as failure, matches no case here and is simply
                    // returned.
                    case "-2" :
                        if (onSetPhoneNoChange!=null)
                        {
                            setPhoneNoResult=SetPhoneNoResults.Exist;
                            onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                        }
                        break;
                    case "-3" :
                        if (onSetPhoneNoChange!=null)
                        {
                            setPhoneNoResult=SetPhoneNoResults.Fail;
                            onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                        }
                        break;
                    case "1" :
                        {
                            // Success starts the confirmation-code step whether or not a listener
                            // is set. It allows sending a code and stamps the start time in whole
                            // seconds (12,345,678 ms becomes 12,345). It also stores "1" under the
                            // key ccpn with local sync.
                            starter.CanSendCodeTaied = true;
                            starter.startTimeCodeTaied = Calendar.getInstance().getTimeInMillis() / 1000;
                            starter.SetData("ccpn","1", starter.SyncType.Local);
                            if (onSetPhoneNoChange!=null)
                            {
                                setPhoneNoResult=SetPhoneNoResults.success;
                                onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                            }
                        }
                        break;
                }
                // Ends the request for any reply value, allowing a new SetPhoneNo call.
                IsSetPhoneNoBeg = false;
            }
            else
            {
                if (onSetPhoneNoChange!=null)
                {
                    setPhoneNoResult=SetPhoneNoResults.Loading;
                    onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                }
                re="2";
            }
            return re;
        }

        return "none";
    }
    //---------------------------------------------------------------------------------------------------------end-SetPhoneNo

    //---------------------------------------------------------------------------------------------------------start-SetPhoneNoCheckCodeTaied
    public static  boolean IsGetCodeTaiedSetPhoneNo=false;
    /**
     * Code-check section: same flags and poll, but the start method can finish a request itself by
     * setting the arrival flag with a "-4" result when the code is rejected locally.
     */
    public static  boolean IsGetCodeTaiedSetPhoneNoBeg=false;
    public static  String  GetCodeTaiedSetPhoneNoResult="-1";
    /**
     * Uses starter's shared CodeTaiedResults enum instead of one declared here.
     */
    static         starter.CodeTaiedResults getCodeTaiedSetPhoneNoResult                = starter.CodeTaiedResults.none;

    //------------------------------------------------------
    public interface  OnGetCodeTaiedSetPhoneNoListener {
        void OnGetCodeTaiedSetPhoneNoChange(starter.CodeTaiedResults status);
    }
    private static OnGetCodeTaiedSetPhoneNoListener onGetCodeTaiedSetPhoneNoChange=null;

    public static void setGetCodeTaiedSetPhoneNoChangeListener (OnGetCodeTaiedSetPhoneNoListener listener) {
        onGetCodeTaiedSetPhoneNoChange=listener;
    }
    //------------------------------------------------------
    /**
     * SetPhoneNoCheckCodeTaied :بررسی کد تایید و ارسال شماره تلفن کاربر به سرور
     */
    public static void SetPhoneNoCheckCodeTaied(String Code)
    {
        // Ignored while a code check is already in progress.
        if (!IsGetCodeTaiedSetPhoneNoBeg)
        {
            // Reads the expected code through GetData and the phone number to register from
            // ppnt15.arp under FolderPathDt.
            String ActualCode=starter.GetData("act15.arp");
            String PhoneNo=starter.readFile(starter.FolderPathDt,"ppnt15.arp");
            IsGetCodeTaiedSetPhoneNoBeg=true;
            IsGetCodeTaiedSetPhoneNo=false;
            // Three local checks, and failing any of them sets "-4"/Incorrect at once, so the next
            // poll reports it without a network call. The checks are: blank after trimming, any
            // non-digit, or a mismatch with the stored code. For example, " 123" passes the blank
            // test but fails the digit pattern, which runs on the untrimmed text.
            if (Code.trim().length()>0)
            {
                if(Code.matches("^[0-9]*$"))
                {
                    // Only an exact string match posts the stored phone number to
                    // SetPhoneNoUser.php, and the server's reply then drives the poll.
                    if (Code.equals(ActualCode))
                    {
                        new SendDataPost(starter.currentActivity.getApplicationContext(),"SetPhoneNoUser.php",PhoneNo).execute();
                    } else {
                        GetCodeTaiedSetPhoneNoResult="-4";
                        getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.Incorrect;
                        IsGetCodeTaiedSetPhoneNo=true;
                    }
                }
                else
                {
                    GetCodeTaiedSetPhoneNoResult="-4";
                    getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.Incorrect;
                    IsGetCodeTaiedSetPhoneNo=true;
                }
            }
            else
            {
                GetCodeTaiedSetPhoneNoResult="-4";
                getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.Incorrect;
                IsGetCodeTaiedSetPhoneNo=true;
            }
        }
    }

    /**
     * Poll for the code check. "-2" and "-3" both map to Fail, and "-4" maps to Incorrect, which
     * covers both local rejection and a server "-4".
     */
    public static String  SetPhoneNoCheckCodeTaiedResult()
    {
        if(!starter.CanUse)
        {
            if (onGetCodeTaiedSetPhoneNoChange!=null)
            {
                getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.NotInitialized;
                onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
            }
            return "-1";
        }

        String re="-8";
        if (IsGetCodeTaiedSetPhoneNoBeg)
        {
            if (IsGetCodeTaiedSetPhoneNo)
            {
                re = GetCodeTaiedSetPhoneNoResult;
                switch(re)
                {
                    case "-1" :
                        if (onGetCodeTaiedSetPhoneNoChange!=null)
                        {
                            getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.NotInitialized;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    case "-2" :
                        if (onGetCodeTaiedSetPhoneNoChange!=null)
                        {
                            getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.Fail;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    case "-3" :
                        if (onGetCodeTaiedSetPhoneNoChange!=null)
                        {
                            getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.Fail;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    case "-4" :
                        if (onGetCodeTaiedSetPhoneNoChange!=null)
                        {
                            getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.Incorrect;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    case "1" :
                        {
                            // On "1" it stores "1" under ccpn locally, as SetPhoneNo does, before
                            // and independent of the listener call.
                            starter.SetData("ccpn","1", starter.SyncType.Local);
                            if (onGetCodeTaiedSetPhoneNoChange!=null)
                            {
                                getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.success;
                                onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                            }
                        }
                        break;
                }
                // Ends the check for any reply value, so SetPhoneNoCheckCodeTaied accepts a new
                // code.
                IsGetCodeTaiedSetPhoneNoBeg = false;
            }
            else
            {
                if (onGetCodeTaiedSetPhoneNoChange!=null)
                {
                    getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.Loading;
                    onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                }
                // "2" while the server check posted above has not answered.
                re="2";
            }
            return re;
        }

        return "none";
    }
    //---------------------------------------------------------------------------------------------------------end-SetPhoneNoCheckCodeTaied
}
