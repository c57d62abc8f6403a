/*
 * Static coordinator for one video showing. ShowAdv clears four result flags and opens
 * LoadingPage; other code sets the flags while the showing runs. AdvsResult then turns the flags
 * into a string code and reports a matching AdvsResults to the registered listener, so it should
 * be called after ShowAdv has run.
 */
package arp.com.adok;

import android.content.Intent;

public class VidAdverHandler {
    /**
     * Holds the last result reported. It stays at process until AdvsResult reports with a listener
     * set.
     */
    static AdvsResults adresult= AdvsResults.process;

    public interface ViewAdvListener   {
        void onVideoViewEnd(AdvsResults adres);
    }
    /**
     * There is only one listener, and a new registration replaces the old one. When it is null,
     * results are still returned but not reported.
     */
    private static ViewAdvListener viewAdvListener=null;
    public static void setonVideoViewEndListener(VidAdverHandler.ViewAdvListener l) {
        viewAdvListener = l;
    }

    public enum AdvsResults {
        Skiped,
        ShowChangeAndClicked,
        ShowComplete,
        Error,
        NotInitialized,
        process
    }

    public static boolean IsSkiped = false;
    public static boolean IsShowCompelete = false;
    public static boolean IsClicked = false;
    public static boolean hasError = false;
    /**
     * Does nothing unless starter.CanUse is true. The flags are cleared before starting, so
     * AdvsResult does not see a previous showing's outcome.
     */
    public static void ShowAdv(){
        if(starter.CanUse==false)
            return;

        IsSkiped=false;
        IsShowCompelete=false;
        IsClicked=false;
        hasError=false;

            // starter.currentActivity must already be set, because both the context and the launch
            // come from it.
            Intent intent = new Intent(starter.currentActivity.getApplicationContext(), LoadingPage.class);

        // The NEW_TASK flag is added only when starter.DevelopEnv is B4a.
        if(starter.DevelopEnv == starter.DevelopEnvironments.B4a)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.currentActivity.startActivity(intent);

    }
    /**
     * Maps the flags to a code, in order of precedence: hasError gives "-1", IsSkiped gives "0",
     * complete and clicked gives "1", complete only gives "2", and anything else gives "-1". For
     * example, hasError and IsShowCompelete both true gives "-1".
     */
    public static String AdvsResult(){
        // When starter.CanUse is false, the method reports Error and returns "-1" without reading
        // any flag.
        if(starter.CanUse==false) {

            if(viewAdvListener!=null) {
                adresult= AdvsResults.Error;
                viewAdvListener.onVideoViewEnd(adresult);
            }

            return "-1";
        }

        String res="";
        if(hasError)
        {
            res="-1";

            if(viewAdvListener!=null) {
                adresult= AdvsResults.Error;
                viewAdvListener.onVideoViewEnd(adresult);
            }
        }
        else
        {
            if(IsSkiped)
            {
                res="0";

                if(viewAdvListener!=null) {
                    adresult= AdvsResults.Skiped;
                    viewAdvListener.onVideoViewEnd(adresult);
                }
            }
            else
            {
                if(IsShowCompelete) {
                    if(IsClicked)
                    {
                        res="1";
                        if(viewAdvListener!=null) {
                            adresult= AdvsResults.ShowChangeAndClicked;
                            viewAdvListener.onVideoViewEnd(adresult);
                        }
                    }
                    else
                    {
                        res="2";
                        if(viewAdvListener!=null) {
                            adresult= AdvsResults.ShowComplete;
                            viewAdvListener.onVideoViewEnd(adresult);
                        }
                    }

                }
                else {
                    res="-1";
                    if(viewAdvListener!=null) {
                        adresult= AdvsResults.Error;
                        viewAdvListener.onVideoViewEnd(adresult);
                    }
                }


            }
        }

        return res;
    }
}
