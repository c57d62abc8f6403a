/*
 * Runs three password requests (security-question check, new password and password by phone), each
 * over static state with one polling pattern. A start method raises its Beg flag and posts its
 * arguments with SendDataPost to a PHP endpoint. The poll method, called repeatedly, returns "2"
 * (Loading) until the matching done flag is true. It then maps the stored reply string to a code
 * and enum, tells the listener, and clears both flags so the next request can start. With
 * starter.CanUse false every poll returns "-1" and reports NotInitialized. SetPass needs an
 * earlier ForgetPassAuthResult poll that read success.
 */
package arp.com.adok;

@SuppressWarnings("all")
public class ForgetPass {
    /**
     * Beg marks a request in flight and blocks new ones; the other flag marks that
     * forgetPassAuthResult holds the reply. Only the poll that reads the reply clears both.
     */
    static public boolean IsForgetPassAuthBeg = false;
    static public boolean IsForgetPassAuth = false;
    static public String forgetPassAuthResult = "-1";
    /**
     * Last enum sent to the listener; it is set only when a listener is present.
     */
    static ForgetPassResult forgetPassAuthResultv = ForgetPassResult.none;
    static private OnForgetPassAuthListener onForgetPassAuth = null;
    /**
     * Set when ForgetPassAuthResult reads a success; without it SetPass reports -4.
     */
    static boolean auth = false;

    /**
     * Same pair of flags for SetPass; SetPass itself also sets both when refusing, so the refusal
     * is read through the same poll.
     */
    static public boolean IsSetPass = false;
    static public boolean IsSetPassBeg = false;
    static public String setPassResult = "-1";
    static SetPassResult setPassResultv = SetPassResult.none;
    static private OnSetPassListener onSetPass = null;

    static public boolean IsGetPassWithPhoneBeg = false;
    static public boolean IsGetPassWithPhone = false;
    static public String getPassWithPhoneResult = "-1";
    static GetPassWithPhoneResult GetPassWithPhoneResultv = GetPassWithPhoneResult.none;
    static private OnGetPassWithPhoneListener onGetPassWithPhone = null;

    /**
     * The poll reports NotInitialized, Loading, success or Fail; none is the starting value.
     */
    public enum ForgetPassResult {
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        UserNameProblem,
        PassProblem,
        PhoneNoProblem,
        SecurityQuestionProblem
    }

    /**
     * Besides the shared states, SetPassResult reports notAuthorized for a "-4" reply.
     */
    public enum SetPassResult {
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        PassProblem,
        notAuthorized
    }

    public enum GetPassWithPhoneResult {
        NotInitialized,
        success,
        Fail,
        none,
        Loading,
        PassProblem,
        notAuthorized
    }

    /*
    SetPassResult Codes===========================
    1:success
    -1:none
    -3:Fail
    -4:not authorized
    */
    /*
       forgetPassAuth Codes===========================
     1 : success
     -1 : none
     -3 : Fail
       */

    /*GetPassWithPhoneResult Codes
    * 1:success
    * -1:none
    * -3:Fail
    * */

    public interface OnForgetPassAuthListener {
        void OnForgetPassAuth(ForgetPass.ForgetPassResult result);
    }

    /**
     * Only one listener is kept; a new call replaces it, and null turns callbacks off while polls
     * still return codes.
     */
    public static void setOnForgetPassAuthListener(OnForgetPassAuthListener l) {
        onForgetPassAuth = l;
    }

    public interface OnSetPassListener {
        void OnSetPass(ForgetPass.SetPassResult result);
    }

    public static void setOnSetPassListener(OnSetPassListener l) {
        onSetPass = l;
    }

    public interface OnGetPassWithPhoneListener {
        void OnGetPassWithPhone(ForgetPass.GetPassWithPhoneResult result);
    }

    public static void setOnGetPassWithPhoneListener(OnGetPassWithPhoneListener l) {
        onGetPassWithPhone = l;
    }

    /**
     * A call while a request is pending is ignored. The user name is saved locally under spunf,
     * and the value stored under sqqi is sent with it and qa.
     */
    public static void ForgetPassAuth(String UserName, String qa) {
        if (!IsForgetPassAuthBeg) {
            IsForgetPassAuthBeg = true;
            IsForgetPassAuth = false;
            starter.SetData("spunf", UserName, starter.SyncType.Local);
            String phoneno = starter.GetData("sqqi");
            // Needs starter.currentActivity to be set; its application context drives the post.
            new SendDataPost(starter.currentActivity.getApplicationContext(), "ForgetPassAuth.php", UserName, phoneno, qa).execute();
        }
    }

    public static String ForgetPassAuthResult() {
        String ret = "-1";
        // Before starter is usable the flags stay untouched, so a pending request is still read by
        // a later poll.
        if (starter.CanUse == false) {
            if (onForgetPassAuth != null) {
                forgetPassAuthResultv = ForgetPassResult.NotInitialized;
                onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
            }
            ret = "-1";
        } else {

            if (IsForgetPassAuthBeg == true) {
                if (IsForgetPassAuth == true)//Result came
                {
                    // trim lets "1\n" count as success; "-3" matches anywhere by contains, e.g.
                    // "err -3". Any other reply returns "-1" with no callback but still ends the
                    // request.
                    if (forgetPassAuthResult.trim().equals("1")) {
                        ret = "1";
                        // Success stores ccp = 1 locally and sets auth, which SetPass checks; auth
                        // is only ever set to true in this class, so once granted it stays
                        // granted.
                        starter.SetData("ccp", "1", starter.SyncType.Local);//CanChangePass
                        auth = true;
                        if (onForgetPassAuth != null) {
                            forgetPassAuthResultv = ForgetPassResult.success;
                            onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
                        }
                    } else if (forgetPassAuthResult.contains("-3")) {
                        ret = "-3";
                        if (onForgetPassAuth != null) {
                            forgetPassAuthResultv = ForgetPassResult.Fail;
                            onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
                        }
                    } else if (forgetPassAuthResult.trim().equals("1")) {
                        ret = "1";
                        auth = true;
                        if (onForgetPassAuth != null) {
                            forgetPassAuthResultv = ForgetPassResult.success;
                            onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
                        }
                    } else {
                        ret = "-1";
                    }
                    // Clearing both flags consumes the reply: the next poll returns "none" and
                    // ForgetPassAuth may send again.
                    IsForgetPassAuthBeg = false;
                    IsForgetPassAuth = false;

                } else {
                    // While waiting, each poll returns "2" and repeats the Loading callback.
                    ret = "2";
                    if (onForgetPassAuth != null) {
                        forgetPassAuthResultv = ForgetPassResult.Loading;
                        onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
                    }
                }
            } else {
                ret = "none";
            }
        }
        return ret;
    }

    public ForgetPass() {
        super();
    }

    public static void SetPass(String NewPass) {
        if (IsSetPassBeg == false) {
            // Without auth nothing is sent: "-4" is stored and both flags are set, so the next
            // SetPassResult poll at once returns "-4" with notAuthorized.
            if (auth) {
                IsSetPassBeg = true;
                IsSetPass = false;
                new SendDataPost(starter.currentActivity.getApplicationContext(), "SetPass.php", NewPass).execute();
            } else {
                setPassResult = "-4";//not authorized
                IsSetPassBeg = true;
                IsSetPass = true;
            }
        }
    }

    public static String SetPassResult() {
        String ret = "-1";
        if (starter.CanUse == false) {
            if (onSetPass != null) {
                setPassResultv = SetPassResult.NotInitialized;
                onSetPass.OnSetPass(setPassResultv);
            }
            ret = "-1";
        } else {
            if (IsSetPassBeg == true) {
                if (IsSetPass == true)//Result came
                {
                    // Checks run in order: exact "1", then "-3", then "-4" by contains; e.g. " -4
                    // " gives notAuthorized.
                    if (setPassResult.trim().equals("1")) {
                        ret = "1";
                        if (onSetPass != null) {
                            setPassResultv = SetPassResult.success;
                            onSetPass.OnSetPass(setPassResultv);
                        }
                    } else if (setPassResult.contains("-3")) {
                        ret = "-3";
                        if (onSetPass != null) {
                            setPassResultv = SetPassResult.Fail;
                            onSetPass.OnSetPass(setPassResultv);
                        }
                    } else if (setPassResult.contains("-4")) {
                        ret = "-4";
                        if (onSetPass != null) {
                            setPassResultv = SetPassResult.notAuthorized;
                            onSetPass.OnSetPass(setPassResultv);
                        }
                    } else if (setPassResult.trim().equals("1")) {
                        ret = "1";
                        if (onSetPass != null) {
                            setPassResultv = SetPassResult.success;
                            onSetPass.OnSetPass(setPassResultv);
                        }
                    } else {
                        ret = "-1";
                    }

                    // Clearing here also lets a refused SetPass be retried after ForgetPassAuth
                    // succeeds.
                    IsSetPassBeg = false;
                    IsSetPass = false;

                } else {
                    ret = "2";
                    if (onSetPass != null) {
                        setPassResultv = SetPassResult.Loading;
                        onSetPass.OnSetPass(setPassResultv);
                    }
                }
            } else {
                ret = "none";
            }
        }
        return ret;
    }

    /**
     * Sends only the phone number, and a call while one is pending is ignored; it neither needs
     * nor changes auth.
     */
    public static void GetPassWithPhone(String PhoneNo) {
        if (IsGetPassWithPhoneBeg == false) {
            IsGetPassWithPhoneBeg = true;
            IsGetPassWithPhone = false;
            new SendDataPost(starter.currentActivity.getApplicationContext(), "GetPassWithPhone.php", PhoneNo).execute();
        }
    }

    public static String GetPassWithPhoneResult() {
        String ret = "-1";
        if (starter.CanUse == false) {
            if (onGetPassWithPhone != null) {
                GetPassWithPhoneResultv = GetPassWithPhoneResult.NotInitialized;
                onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
            }
            ret = "-1";
        } else {
            if (IsGetPassWithPhoneBeg == true) {
                if (IsGetPassWithPhone == true)//Result came
                {
                    // Same mapping as ForgetPassAuthResult, without storing ccp or setting auth;
                    // no notAuthorized state is reported here.
                    if (getPassWithPhoneResult.trim().equals("1")) {
                        ret = "1";
                        if (onGetPassWithPhone != null) {
                            GetPassWithPhoneResultv = GetPassWithPhoneResult.success;
                            onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
                        }
                    } else if (getPassWithPhoneResult.contains("-3")) {
                        ret = "-3";
                        if (onGetPassWithPhone != null) {
                            GetPassWithPhoneResultv = GetPassWithPhoneResult.Fail;
                            onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
                        }
                    } else if (getPassWithPhoneResult.trim().equals("1")) {
                        ret = "1";
                        if (onGetPassWithPhone != null) {
                            GetPassWithPhoneResultv = GetPassWithPhoneResult.success;
                            onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
                        }
                    } else {
                        ret = "-1";
                    }

                    // Clearing the flags ends the request, so the next poll returns "none".
                    IsGetPassWithPhoneBeg = false;
                    IsGetPassWithPhone = false;

                } else {
                    ret = "2";
                    if (onGetPassWithPhone != null) {
                        GetPassWithPhoneResultv = GetPassWithPhoneResult.Loading;
                        onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
                    }
                }
            } else {
                ret = "none";
            }
        }
        return ret;
    }


}
