/*
 * Plays one video ad whose campaign data sits in starter's static fields, then shows an end card
 * with logo, title, description, slides and action buttons. onCreate builds all views in code via
 * CreateUI, loads cached or downloaded images, wires each action button only when its starter
 * field is non-empty, and starts the VideoView. A one-second Timer posts RUpdateVVvalues to the
 * main-thread Handler to move the progress bar, log the view start and reveal skip. Completion,
 * skip, error and a resume after completion switch to the end card that starter.ghalebId picks;
 * its close buttons recycle bitmaps, call starter.AdvsResult and finish.
 */
package arp.com.adok;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is split between instance fields, which live and die with this activity, and static fields
 * on starter and VidAdverHandler, which stay in place across instances and are read and written by
 * several listeners below.
 */
public class MainWin extends Activity {
	
	
	private boolean IsFromStorage = false;
	/**
	 * Creation date and time as yyyyMMdd and HHmm strings, taken once in onCreate and passed with
	 * every starter.AddVideoAdvLog call, so all log entries from one showing carry the same stamp.
	 */
	private String date="";
	private String time="";
	/**
	 * Set by StartView so that the 30% check in RUpdateVVvalues logs the view start at most once
	 * per activity instance.
	 */
	private boolean startViewAdded = false;
	
	/**
	 * Order matters here: orientation and window features are requested before super.onCreate and
	 * before CreateUI calls setContentView; then images and buttons are set up, playback starts
	 * only when starter.isAppRunning returns 100, the media and click listeners are attached, and
	 * LoadEnded is set on the very last line.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		
		// The campaign's video orientation: "pr" portrait, anything else landscape.
		if (starter.vidOrientation.compareTo("pr") == 0)
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Builds above FROYO have StrictMode; permitAll turns off the thread policy, so the file
		// reads, image decoding and starter calls that this activity makes on the main thread are
		// not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) 
		{
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}

		// requestWindowFeature has to run before any content is set, and content is only set later
		// inside CreateUI through setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// Called before anything below touches starter.FolderPathDt, FolderPathCh or FolderPath,
		// and before the date stamp is taken.
		starter.CreateFolders(getApplicationContext());
		Calendar cal = Calendar.getInstance();
    	// Locale.US keeps the digits ASCII whatever the device locale is; for example 9:07 in the
    	// morning formats as 0907 under HHmm.
    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
    	SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm", Locale.US);
    	date = sdf1.format(cal.getTime());
    	time = sdf2.format(cal.getTime());

		
		super.onCreate(savedInstanceState);
		// Below JELLY_BEAN the fullscreen window flag is set again; from JELLY_BEAN on, the decor
		// view's SYSTEM_UI_FLAG_FULLSCREEN hides the status bar and any action bar is hidden as
		// well.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		}
		else
		{
		    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		    
		    ActionBar actionBar = getActionBar();
		    if(actionBar!=null)
		        actionBar.hide();
		}
		
		// Between HONEYCOMB and KITKAT a numeric visibility value is set on the decor view; from
		// KITKAT on, sticky immersive mode hides the navigation bar and lets it come back only
		// briefly after a swipe from the edge.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB 
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
			// code for Android versions higher than HONEYCOMB and lower than KITKAT
		    getWindow().getDecorView().setSystemUiVisibility(8);
		}
		else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			// code for Android KITKAT and above
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		// Writes three marker files before any view exists: lv15.arp gets "0", lvo15.arp the
		// campaign id and lvdlast15.arp an empty string. lvl15.arp is written with the campaign id
		// later, and only once a video URI has been set.
		starter.writeFile(starter.FolderPathDt, "lv15.arp", "0");
		starter.writeFile(starter.FolderPathDt, "lvo15.arp", starter.campid);
		starter.writeFile(starter.FolderPathCh, "lvdlast15.arp", "");
		
		 // CreateUI must run before the lines below, which use the views it stores in fields; it
		 // also calls LoadBtnArt and LoadBtns once, so the buttons already have art or text labels
		 // before the loops below touch them.
		 CreateUI();
		 
		IsFromStorage = false;
		// All three end-card layouts and the dim overlay start hidden while the video plays;
		// CreateUI already made the layouts invisible, and this repeats it together with resetting
		// the progress bar to zero.
		ghaleb01.setVisibility (View.INVISIBLE);
		ghaleb02.setVisibility (View.INVISIBLE);
		ghaleb03.setVisibility (View.INVISIBLE);
		vidProgress.setProgress(0);
		imgFG.setVisibility(View.INVISIBLE);
		 
		 // One logo bitmap is shared by the three end-card layouts, because every switch below
		 // shows just one layout and hides the other two.
		 Bitmap logoImg = LoadImage("lg_");
		 imgLogo01.setImageBitmap(logoImg);
		 imgLogo02.setImageBitmap(logoImg);
		 imgLogo03.setImageBitmap(logoImg);
		 txtOnvan01.setText(starter.name) ;
		 txtOnvan02.setText(starter.name);
		 txtOnvan03.setText(starter.name);
		 
		 txtDes01.setText (starter.description);
		 txtDes02.setText (starter.description);
		 txtDes03.setText (starter.description);
		 // Only the exact string "1" enables skipping; any other value keeps the skip button
		 // hidden for the whole playback.
		 starter.canSkipAdvs = starter.canSkip.compareTo("1") == 0;
		    
		    // SlideImages only gets an entry for each non-empty img1..img4; each image view shows
		    // the entry just added.
		    SlideImages  = new ArrayList<Bitmap>();
		    if (starter.img1.compareTo("") != 0){
		    	// LoadImageBanner names each cache file by slot ("img1" to "img4"), so a slot
		    	// keeps its own file even when earlier slots are empty and SlideImages indices
		    	// shift.
		    	SlideImages.add(LoadImageBanner("_bn", starter.img1, "img1"));
		    	img01.setImageBitmap(SlideImages.get(SlideImages.size() - 1));
		    }
		    if (starter.img2.compareTo("") != 0){
		    	SlideImages.add(LoadImageBanner("_bn", starter.img2, "img2"));
		    	img02.setImageBitmap(SlideImages.get(SlideImages.size() - 1));
		    }
		    if (starter.img3.compareTo("") != 0){
		    	SlideImages.add(LoadImageBanner("_bn", starter.img3, "img3"));
		    	img03.setImageBitmap(SlideImages.get(SlideImages.size() - 1));
		    }
		    if (starter.img4.compareTo("") != 0){
		    	SlideImages.add(LoadImageBanner("_bn", starter.img4, "img4"));
		    	img04.setImageBitmap(SlideImages.get(SlideImages.size() - 1));
		    }

		    
		    // Makes sure the fls folder for button art exists; LoadBtnArt repeats this check on
		    // its own, so it also works when called from the listeners.
		    String btnPath = starter.FolderPath + File.separator + "fls";
		    File iDir = new File(btnPath);
		    if (iDir.exists() == false){
		    	iDir.mkdirs();
		    }
		    
		    LoadBtnArt();
		    
		    
		    // bannerTimer is only scheduled for layouts 1 and 2. For layout 3 it is created but
		    // never started, so the close buttons and the IllegalStateException path cancel an
		    // idle timer.
		    Timer bannerTimer = new Timer();
	    
		    // scheduleAtFixedRate with delay 0 fires at once, so the first tick already raises
		    // bannerIndex from 0 to 1; with three slides the shown index runs 1, 2, 0, 1 and so on
		    // every 7000 ms. The tick runs on the Timer's own thread and only hands
		    // RUpdateImageSlider to the main-thread Handler.
		    if (starter.ghalebId.compareTo("1") == 0 || starter.ghalebId.compareTo("2") == 0){
			    bannerTimer.scheduleAtFixedRate(new TimerTask() {  
			        @Override  
			        public void run() {  
			        	bannerIndex = bannerIndex + 1;
			        	UpdateImageSlider();  
			        }  
			    }, 0, 7000);
		    }
		    
		   
		    // Skip stays hidden until RUpdateVVvalues passes the 30% mark with canSkipAdvs set.
		    btnSkip.setVisibility(View.INVISIBLE);
		    
		    // Each action type has three buttons, one per end-card layout, and each loop gives all
		    // three copies the same visibility and click behavior, so whichever layout
		    // starter.ghalebId shows behaves the same way.
		    for (int i = 0; i < 3; i++){
		    	
		    	Button btn = null;
				    if (i == 0)
				    	btn = BtnCafeBazar01;
				    else if (i == 1)
				    	btn = BtnCafeBazar02;
				    else
				    	btn = BtnCafeBazar03;
				    
				    
			    // An empty cafebazarLinkAnd hides all three copies; the link value itself is not
			    // used by the click handler, which goes by starter.androidPkgName instead.
			    if (starter.cafebazarLinkAnd.compareTo("") == 0){
			    	btn.setVisibility(View.INVISIBLE);
			    }
			    else{
			    	btn.setVisibility(View.VISIBLE);
			    	btn.setText("");
			    	btn.setOnClickListener(new View.OnClickListener() {
    			 		@Override
    			 		public void onClick(View v) {
    			 			// Every action click logs through BtnClicked before its Intent is
    			 			// launched, so the log is written even when no app can handle the
    			 			// Intent.
    			 			BtnClicked();
    			 			
    			 			// When the store app is installed, setPackage routes the bazaar:
    			 			// details URI to that app alone; otherwise the store's web page for
    			 			// androidPkgName is opened, and a missing handler there is swallowed
    			 			// by the empty catch.
    			 			if (starter.isAppInstalled(getApplicationContext() , "com.farsitel.bazaar") == true)
        					{
        						Intent i = new Intent(Intent.ACTION_VIEW);
        						i.setData(Uri.parse("bazaar://details?id=" +  starter.androidPkgName));
        						i.setPackage("com.farsitel.bazaar");
        						startActivity(i);
        					}
        					else
        					{
        					    try {
        					    	Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/" + starter.androidPkgName+"/?l=fa"));
									startActivity(myIntent);
								} catch (ActivityNotFoundException e) {
        			            }
        					}
    			                    
    			 		}

    			 	});
			    }
		    }
		    
		    for (int i = 0; i < 3; i++){
		    	
		    	Button btn = null;
				    if (i == 0)
				    	btn = BtnPlayStor01;
				    else if (i == 1)
				    	btn = BtnPlayStor02;
				    else
				    	btn = BtnPlayStor03;
				    
			    // Hidden when playstoreLinkAnd is empty; like the other store button, the click
			    // uses androidPkgName rather than the link field and opens the web details page in
			    // whatever app handles ACTION_VIEW for it.
			    if (starter.playstoreLinkAnd.compareTo("") == 0){
			    	btn.setVisibility(View.INVISIBLE);
			    }
			    else{
			    	btn.setVisibility(View.VISIBLE);
			    	btn.setText("");
			    	btn.setOnClickListener(new View.OnClickListener() {
			 			
			 			@Override
			 			public void onClick(View v) {
			 				BtnClicked();
			                try {
			                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + starter.androidPkgName));
			                    startActivity(myIntent);
			                } catch (ActivityNotFoundException e) {
			                }
			            }
			 			
			 			
			        });
			    }
		    }
		    
		    for (int i = 0; i < 3; i++){
		    	
		    	Button btn = null;
				    if (i == 0)
				    	btn = BtnIntent01;
				    else if (i == 1)
				    	btn = BtnIntent02;
				    else
				    	btn = BtnIntent03;
				    
			    // BtnIntent and BtnLink both show starter.btnText; BtnIntent opens a market:
			    // details URI for androidPkgName, which any installed app registered for that
			    // scheme may handle, while BtnLink views linkAnd as given.
			    if (starter.intentAnd.compareTo("") == 0){
			    	btn.setVisibility(View.INVISIBLE);
			    }
			    else{
			    	btn.setVisibility(View.VISIBLE);
			    	btn.setText(starter.btnText);
			    	btn.setOnClickListener(new View.OnClickListener() {
			 			
			 			@Override
			 			public void onClick(View v) {
			 				BtnClicked();
					 		try {
					 			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + starter.androidPkgName));
					 			startActivity(myIntent);
			                } catch (ActivityNotFoundException e) {
					 			
					 	    }
			 			}
			 		});
			    }
		    }
		    
		    for (int i = 0; i < 3; i++){
		    	
		    	Button btn = null;
				    if (i == 0)
				    	btn = BtnLink01;
				    else if (i == 1)
				    	btn = BtnLink02;
				    else
				    	btn = BtnLink03;
				    
			    // linkAnd is passed as-is to Uri.parse and viewed; if no app resolves it, the
			    // ActivityNotFoundException is swallowed and the click has done nothing beyond
			    // logging.
			    if (starter.linkAnd.compareTo("") == 0){
			    	btn.setVisibility(View.INVISIBLE);
			    }
			    else{
			    	btn.setVisibility(View.VISIBLE);
			    	btn.setText(starter.btnText);
			    	btn.setOnClickListener(new View.OnClickListener() {
			 			
			 			@Override
			 			public void onClick(View v) {	
			 				BtnClicked();
					 		try {
					 			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(starter.linkAnd));
					 			startActivity(myIntent);
			                } catch (ActivityNotFoundException e) {
					 	    }
			    		}
			 		});
			    }
		    }
		    
		    for (int i = 0; i < 3; i++){
		    	
		    	Button btn = null;
				    if (i == 0)
				    	btn = BtnSms01;
				    else if (i == 1)
				    	btn = BtnSms02;
				    else
				    	btn = BtnSms03;
				    
			    // The SMS Intent carries no data URI, only the mms-sms type plus the address and
			    // sms_body extras taken from starter.phonenoAnd and starter.smsAnd, for a
			    // messaging app that reads those extras.
			    if (starter.smsAnd.compareTo("") == 0){
			    	btn.setVisibility(View.INVISIBLE);
			    }
			    else{
			    	btn.setVisibility(View.VISIBLE);
			    	btn.setOnClickListener(new View.OnClickListener() {
			 			
			 			@Override
			 			public void onClick(View v) {
			 				BtnClicked();
			 				try {
			 					Intent i = new Intent(Intent.ACTION_VIEW);
			 					// A missing handler for this type is caught below, so a device
			 					// without a matching messaging app only records the click.
			 					i.setType("vnd.android-dir/mms-sms");
			 					i.putExtra("address", starter.phonenoAnd);
			 					i.putExtra("sms_body",starter.smsAnd);
			 					startActivity(i);
			                } catch (ActivityNotFoundException e) {
			 	            }
			 			}

			 		});
			    }
		    }
			

		    for (int i = 0; i < 3; i++){
		    	
		    	Button btn = null;
				    if (i == 0)
				    	btn = BtnCall01;
				    else if (i == 1)
				    	btn = BtnCall02;
				    else
				    	btn = BtnCall03;
				    
			    // Call and SMS never show together: the call button needs a phone number and an
			    // empty smsAnd, while SMS needs only smsAnd. Example: phonenoAnd set and smsAnd
			    // empty shows call; both set shows only SMS; only smsAnd set also shows only SMS.
			    if (starter.phonenoAnd.compareTo("") == 0 || starter.smsAnd.compareTo("") != 0){
			    	btn.setVisibility(View.INVISIBLE);
			    }
			    else{
			    	btn.setVisibility(View.VISIBLE);
			    	btn.setOnClickListener(new View.OnClickListener() {
			 			@Override
			 			public void onClick(View v) {
			 				BtnClicked();
			 				try {
			 					String phoneNumber = starter.phonenoAnd;
						     
			 					// ACTION_DIAL with a tel: URI built by Uri.fromParts opens the
			 					// dialer with the number filled in; the user still places the
			 					// call, so no call permission is needed.
			 					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phoneNumber, null));
			 					startActivity(dialIntent);
			                } catch (ActivityNotFoundException e) {
			 	            }
			 			}

			 		});
			    }
		    }
			

			// Playback is set up only when starter.isAppRunning returns 100; any other result goes
			// to the else branch, which just stops the VideoView and leaves the end card hidden.
			if (starter.isAppRunning(getApplicationContext(),getPackageName()) == 100){
			
			// Clears keep-screen-on on the window; the VideoView's own setKeepScreenOn(true) below
			// then keeps the screen awake only while that view is attached and shown.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Stores whole seconds since the epoch in lto15.arp inside the campaign folder: for
			// example 5000999 ms divided by 1000L gives 5000, the fraction being dropped by long
			// division.
			starter.writeFile(starter.FolderPathCh + File.separator + starter.campid.toString(), "lto15.arp", String.valueOf(System.currentTimeMillis() / 1000L));
			try {
				// An empty vidAddress or "-1" selects the end-card-only path.
				if (starter.vidAddress.compareTo("") != 0 && starter.vidAddress.compareTo("-1") != 0){
					File videoFile = new File(starter.FolderPathCh + File.separator + starter.campid.toString(), "vid_" + starter.dateTimeUpd);
					
					if (videoFile.exists()){
						// starter.vidAddress itself is overwritten with the local path, so every
						// other reader of that static field sees the cached file from now on.
						starter.vidAddress = starter.FolderPathCh + File.separator + starter.campid.toString() + File.separator + "vid_" + starter.dateTimeUpd;
							
					}
					
					Uri video = Uri.parse(starter.vidAddress);
					vidView.setVideoURI(video);
					vidView.setKeepScreenOn(true);
					// Passing null removes the media controller, so no transport controls appear
					// over the video; the skip button and progress bar are the only playback UI.
					vidView.setMediaController(null);
					
					// lvl15.arp is only written on this path, after a video URI has been accepted,
					// not on the end-card-only path below.
					starter.writeFile(starter.FolderPathDt, "lvl15.arp", starter.campid);
					
					vidView.start();
					// Progress is shown as a percentage of the duration
					vidProgress.setMax(100);
					
					// Call the handlers to update the counting number for progress of the video.
					progressTimer = new Timer();
					// Ticks every 1000 ms starting at once on the Timer thread; UpdateValues only
					// posts RUpdateVVvalues to myHandler, so the VideoView and progress bar are
					// read and changed on the main thread.
					progressTimer.scheduleAtFixedRate(new TimerTask() {  
				        @Override  
				        public void run() {  
				        	UpdateValues();  
				        }
				    }, 0, 1000);
				}
				else{
					
					
						// With no video the end card is shown straight away: the dim overlay plus
						// the layout picked by starter.ghalebId after trimming; a value other than
						// "1", "2" or "3" leaves only the overlay visible.
						imgFG.setVisibility(View.VISIBLE);
						if (starter.ghalebId.trim().compareTo("1") == 0){
							ghaleb01.setVisibility(View.VISIBLE);
							ghaleb02.setVisibility(View.INVISIBLE);
							ghaleb03.setVisibility(View.INVISIBLE);
							ghaleb01.bringToFront();
							// bringToFront moves the chosen layout above the overlay and video in
							// the root's drawing order, and the invalidate calls ask for a redraw
							// with the new order.
							activity_main_win.invalidate();
							ghaleb01.invalidate();
						}
						else if (starter.ghalebId.trim().compareTo("2") == 0){
							ghaleb01.setVisibility(View.INVISIBLE);
							ghaleb02.setVisibility(View.VISIBLE);
							ghaleb03.setVisibility(View.INVISIBLE);
							ghaleb02.bringToFront();
							activity_main_win.invalidate();
							ghaleb02.invalidate();
						}
						else if (starter.ghalebId.trim().compareTo("3") == 0){
							ghaleb01.setVisibility(View.INVISIBLE);
							ghaleb02.setVisibility(View.INVISIBLE);
							ghaleb03.setVisibility(View.VISIBLE);
							ghaleb03.bringToFront();
							activity_main_win.invalidate();
							ghaleb03.invalidate();
						}
					
					activity_main_win.invalidate();
				}
			}
			catch (IllegalStateException e) {
				// A call inside the try block threw IllegalStateException: the slide timer is
				// stopped, bitmaps are recycled through Close and the activity finishes without
				// showing an end card.
				bannerTimer.cancel();
				
				Close();
				
				finish() ;
				
			}
			
			}
			else{
				
					vidView.stopPlayback();
			}
			
		
		// On a playback error the end card is shown, the view is recorded as incomplete, the
		// cached video file is deleted so the existence check in onCreate cannot pick up the same
		// file again, starter.ShowAdv is called and the activity finishes.
		vidView.setOnErrorListener(new MediaPlayer.OnErrorListener() {  
		    @Override
		    public boolean onError(MediaPlayer mp, int what, int extra) {
		    	// LoadBtnArt refills any null button bitmap before LoadBtns applies art or
		    	// fallback text to the end-card buttons.
		    	LoadBtnArt();
		    	btnSkip.setVisibility(View.INVISIBLE);
		        LoadBtns();
		    	
		    	if (starter.ghalebId.trim().compareTo("1") == 0){
					ghaleb01.setVisibility(View.VISIBLE);
					ghaleb02.setVisibility(View.INVISIBLE);
					ghaleb03.setVisibility(View.INVISIBLE);
					ghaleb01.bringToFront();
					activity_main_win.invalidate();
					ghaleb01.invalidate();
				}
				else if (starter.ghalebId.trim().compareTo("2") == 0){
					ghaleb01.setVisibility(View.INVISIBLE);
					ghaleb02.setVisibility(View.VISIBLE);
					ghaleb03.setVisibility(View.INVISIBLE);
					ghaleb02.bringToFront();
					activity_main_win.invalidate();
					ghaleb02.invalidate();
				}
				else if (starter.ghalebId.trim().compareTo("3") == 0){
					ghaleb01.setVisibility(View.INVISIBLE);
					ghaleb02.setVisibility(View.INVISIBLE);
					ghaleb03.setVisibility(View.VISIBLE);
					ghaleb03.bringToFront();
					activity_main_win.invalidate();
					ghaleb03.invalidate();
				}
		    	
		        progressTimer.cancel();
		        progressTimer = null;
		        // Shared flag read by onPause and onResume; false here marks this showing as not
		        // watched to the end.
		        VidAdverHandler.IsShowCompelete = false;
		        imgFG.setVisibility(View.VISIBLE);
		        
		        // Same folder and vid_ name as the cache lookup in onCreate, so exactly the file
		        // that might have been played is removed.
		        File file = new File(starter.FolderPathCh + File.separator + starter.campid.toString(), "vid_" + starter.dateTimeUpd);
			    if (file.exists() == true){
			    	file.delete();
			    }
			    
		        starter.ShowAdv();
		        
		        finish();
		        return false;
		    } 
		});
		
		// Normal end of playback: stops the progress timer if it is still set, shows the end card
		// with its buttons, and marks the view complete both directly and through ViewCompelete,
		// which also logs code "1".
		vidView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		    	// The null check guards a timer that skip or onError may already have cancelled
		    	// and cleared.
		    	if (progressTimer != null){
			        progressTimer.cancel();
		    	}
		    	progressTimer = null;
		        
		    	LoadBtnArt();
		    	btnSkip.setVisibility(View.INVISIBLE);
		        LoadBtns();
		    	
		    	if (starter.ghalebId.trim().compareTo("1") == 0){
					ghaleb01.setVisibility(View.VISIBLE);
					ghaleb02.setVisibility(View.INVISIBLE);
					ghaleb03.setVisibility(View.INVISIBLE);
					ghaleb01.bringToFront();
					activity_main_win.invalidate();
					ghaleb01.invalidate();
				}
				else if (starter.ghalebId.trim().compareTo("2") == 0){
					ghaleb01.setVisibility(View.INVISIBLE);
					ghaleb02.setVisibility(View.VISIBLE);
					ghaleb03.setVisibility(View.INVISIBLE);
					ghaleb02.bringToFront();
					activity_main_win.invalidate();
					ghaleb02.invalidate();
				}
				else if (starter.ghalebId.trim().compareTo("3") == 0){
					ghaleb01.setVisibility(View.INVISIBLE);
					ghaleb02.setVisibility(View.INVISIBLE);
					ghaleb03.setVisibility(View.VISIBLE);
					ghaleb03.bringToFront();
					activity_main_win.invalidate();
					ghaleb03.invalidate();
				}
		    	
		    	
		    	// Set before ViewCompelete so onPause, which may run as soon as the activity
		    	// leaves the screen, already saves the finished state.
		    	VidAdverHandler.IsShowCompelete = true;
		    	imgFG.setVisibility(View.VISIBLE);
		    	ViewCompelete();
		    	
		    	
		    }
		});
				
		//On Click listener for the skip button

		btnSkip.setOnClickListener(new View.OnClickListener() { 
		  
		          
		    @Override  
		    public void onClick(View v) {  
					// Skip ends playback early: the progress timer is stopped, the end card is
					// shown over the stopped video, and VidAdverHandler records IsShowCompelete
					// false with IsSkiped true.
					progressTimer.cancel();
					progressTimer = null;
					
					LoadBtns();
					btnSkip.setVisibility(View.INVISIBLE);
					
					if (starter.ghalebId.trim().compareTo("1") == 0){
						ghaleb01.setVisibility(View.VISIBLE);
						ghaleb02.setVisibility(View.INVISIBLE);
						ghaleb03.setVisibility(View.INVISIBLE);
						ghaleb01.bringToFront();
						activity_main_win.invalidate();
						ghaleb01.invalidate();
					}
					else if (starter.ghalebId.trim().compareTo("2") == 0){
						ghaleb01.setVisibility(View.INVISIBLE);
						ghaleb02.setVisibility(View.VISIBLE);
						ghaleb03.setVisibility(View.INVISIBLE);
						ghaleb02.bringToFront();
						activity_main_win.invalidate();
						ghaleb02.invalidate();
					}
					else if (starter.ghalebId.trim().compareTo("3") == 0){
						ghaleb01.setVisibility(View.INVISIBLE);
						ghaleb02.setVisibility(View.INVISIBLE);
						ghaleb03.setVisibility(View.VISIBLE);
						ghaleb03.bringToFront();
						activity_main_win.invalidate();
						ghaleb03.invalidate();
					}
					
					// stopPlayback releases the player, so onResume with IsShowCompelete false
					// would call start() on a stopped view rather than continue from here.
					vidView.stopPlayback();
					
					
					 VidAdverHandler.IsShowCompelete = false;
					 VidAdverHandler.IsSkiped = true;
				   
					 imgFG.setVisibility(View.VISIBLE);
		    }  
		});
		
		

		 // Closing the end card: the slide timer is stopped, a GetVideoAsync is started unless
		 // dling15.arp holds a time within 500 ms of now, bitmaps are recycled, the host
		 // orientation from starter.oriantation is requested again, starter.AdvsResult is called
		 // and the activity finishes. btnClose02 and btnClose03 repeat these steps.
		 btnClose01.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {	
		 				
			 				  // Timer.cancel may be called more than once without effect, so this
			 				  // also holds for layout 3, whose timer was never scheduled.
			 				  bannerTimer.cancel();
			 				 
			    			   
						     // dling15.arp must hold either an empty string or a millisecond count
						     // that Long.valueOf can parse. Example: stored 10000 and now 10600
						     // gives 600 > 500, so a new GetVideoAsync starts; now 10400 gives 400
						     // and none starts.
						     String lastDling = starter.readFile(starter.FolderPathCh, "dling15.arp");
					 	
					 		 if (lastDling.compareTo("") == 0){
					 			 GetVideoAsync getVideoAsync = new GetVideoAsync(getApplicationContext());
					 			getVideoAsync.execute();
					 		 }
					 		 else{
					 			Long nowL = System.currentTimeMillis() ;
								Long lastL = Long.valueOf(lastDling);
									
					 			if ((nowL - lastL) > 500){
					 			 GetVideoAsync getVideoAsync = new GetVideoAsync(getApplicationContext());
					 			getVideoAsync.execute();
					 			}
					 		 }
					 		 
						     // Close runs before finish(), as the views still point at the bitmaps
						     // it recycles until the activity is gone.
						     Close();
						     // The host's orientation, starter.oriantation, not vidOrientation.
						     if (starter.oriantation.compareTo("pr") == 0)
						    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						     else
						    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						     
						     starter.AdvsResult();
						     
		 			  
		 			  finish();
		 			 
		 				
		    		}
		 });
		
		 // Same close sequence as btnClose01, for the close button placed in layout 2.
		 btnClose02.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {	 

			    			  bannerTimer.cancel();
			    			  
			   			    		   
						     String lastDling = starter.readFile(starter.FolderPathCh, "dling15.arp");
					 	
					 		 if (lastDling.compareTo("") == 0){
					 			 GetVideoAsync getVideoAsync = new GetVideoAsync(getApplicationContext());
					 			getVideoAsync.execute();
					 		 }
					 		 else{
					 			Long nowL = System.currentTimeMillis() ;
								Long lastL = Long.valueOf(lastDling);
									
					 			if ((nowL - lastL) > 500){
					 			 GetVideoAsync getVideoAsync = new GetVideoAsync(getApplicationContext());
					 			getVideoAsync.execute();
					 			}
					 		 }
					 		 
						    
							Close();
							// The host orientation is restored before finish(), so the screen
							// underneath does not come back in the video's orientation.
							if (starter.oriantation.compareTo("pr") == 0)
						    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						     else
						    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							starter.AdvsResult();
							
			  				finish();
			  				 
		    		}
		 });
		 
		 // Same close sequence as btnClose01, for the close button placed in layout 3.
		 btnClose03.setOnClickListener(new View.OnClickListener() {
			 			
			 			@Override
			 			public void onClick(View v) {
							  bannerTimer.cancel();
							  
				   			    		   
							     String lastDling = starter.readFile(starter.FolderPathCh, "dling15.arp");
						 	
						 		 if (lastDling.compareTo("") == 0){
						 			 GetVideoAsync getVideoAsync = new GetVideoAsync(getApplicationContext());
						 			getVideoAsync.execute();
						 		 }
						 		 else{
						 			Long nowL = System.currentTimeMillis() ;
									Long lastL = Long.valueOf(lastDling);
										
						 			if ((nowL - lastL) > 500){
						 			 GetVideoAsync getVideoAsync = new GetVideoAsync(getApplicationContext());
						 			getVideoAsync.execute();
						 			}
						 		 }
						 		 
							     Close();
							     if (starter.oriantation.compareTo("pr") == 0)
							    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							     else
							    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							     
							     starter.AdvsResult();
							     
			 			 finish();
			  				 
			 			}
		 });
	   
		// Set last, so onPause and onResume do nothing until the whole setup above has run.
		LoadEnded = true;
	}
	
	/**
	 * Created only when a video plays; cleared to null by skip, completion and error, which is
	 * what the null check in onCompletion relies on.
	 */
	Timer progressTimer;
	/**
	 * Holds one bitmap per non-empty starter.img1 to img4, in that order; Close recycles entries
	 * and sets them to null, and RUpdateImageSlider reloads any null entry on its next tick.
	 */
	private List<Bitmap> SlideImages;
	
    /**
     * Button art decoded from FolderPath/fls or downloaded by LoadBtnArt; null means not loaded,
     * which LoadBtns turns into a text label for close, store and skip, and Close recycles and
     * nulls each of them.
     */
    private Bitmap bitBtnCall;
    private Bitmap bitBtnLink;
    private Bitmap bitBtnPlayStor;
    private Bitmap bitBtnSms;
    private Bitmap bitbtnClose ;
    private Bitmap bitCafeBazar;
    private Bitmap bitbtnSkip;
    
	/**
	 * Frees bitmap memory before the activity finishes: every button bitmap and slide is recycled
	 * and its reference cleared, so a later LoadBtnArt or slider tick loads fresh copies instead
	 * of using recycled ones. The logo bitmap is left as it is, and the VideoView's drawing cache
	 * is dropped.
	 */
	public void Close(){
		
		if(bitCafeBazar!=null) { 
			bitCafeBazar.recycle();
			bitCafeBazar = null;
		}
		
		if(bitBtnLink!=null) { 
			bitBtnLink.recycle();
			bitBtnLink = null;
		}
		
		if(bitBtnCall!=null) { 
			bitBtnCall.recycle();
			bitBtnCall = null;
		}
		
		if(bitBtnSms!=null) { 
			bitBtnSms.recycle();
			bitBtnSms = null;
		}
		
		if(bitbtnClose!=null) { 
			bitbtnClose.recycle();
			bitbtnClose = null;
		}
  
		if(bitBtnPlayStor!=null) { 
			bitBtnPlayStor.recycle();
			bitBtnPlayStor = null;
		}
		
		if(bitbtnSkip!=null) { 
			bitbtnSkip.recycle();
			bitbtnSkip = null;
		}
		
		
		// SlideImages must already exist here; onCreate creates it before any path that can reach
		// Close.
		for (int i = 0; i < SlideImages.size(); i++){
			if(SlideImages.get(i) != null) { 
				SlideImages.get(i).recycle();
				SlideImages.set(i, null);
			}
		}
		
		vidView.destroyDrawingCache();
	}
	
 /**
  * Without a call to super, the back key does nothing; leaving this screen goes through a close
  * button, the error listener or the IllegalStateException path, each of which calls finish().
  */
 @Override
 public void onBackPressed() {

 }
 
 
 @Override
 public void onDestroy() {
    super.onDestroy();
    
    // Asks for a collection after super.onDestroy, once the bitmaps freed in Close are no longer
    // referenced; the VM is free to ignore the request.
    Runtime.getRuntime().gc();
 }
 
 
  /**
   * False until onCreate's last line; onPause and onResume check it before touching the player.
   */
  boolean LoadEnded = false;

 /**
  * Continues the video after a pause or, when VidAdverHandler.IsShowCompelete is set, puts the end
  * card back. It needs LoadEnded and starter.isAppRunning returning 100, and the branch depends on
  * the shared flag, not on the saved text; vidState15.arp, as written by onPause, e.g.
  * "42000_true", only has to begin with an integer.
  */
 @Override
 public void onResume() {
    super.onResume();
    
    try{
	    if (LoadEnded == true && starter.isAppRunning(getApplicationContext(),getPackageName()) == 100){
			
			
			// onResume also runs right after onCreate, when LoadEnded is already true, so the file
			// then holds whatever the last onPause wrote.
			String CurTime = starter.readFile(starter.FolderPathDt, "vidState15.arp");
			
			
			String[] parts = CurTime.split("_");
			
			// a malformed saved state skips the resume handling
			Integer.parseInt(parts[0]);
		    
			
			if(VidAdverHandler.IsShowCompelete == true){
				
			   	 // A finished video is stopped instead of resumed, and the end card is rebuilt
			   	 // with freshly loaded art, since the window may have been covered since the last
			   	 // paint.
			   	 vidView.stopPlayback();
		         btnSkip.setVisibility(View.INVISIBLE);
		         imgFG.setVisibility(View.VISIBLE);
		         
		         LoadBtnArt();
		        	
		         LoadBtns();
		         
		        
		         
		         if (starter.ghalebId.trim().compareTo("1") == 0){
					ghaleb01.setVisibility(View.VISIBLE);
					ghaleb02.setVisibility(View.INVISIBLE);
					ghaleb03.setVisibility(View.INVISIBLE);
					ghaleb01.bringToFront();
					activity_main_win.invalidate();
					ghaleb01.invalidate();
				}
				else if (starter.ghalebId.trim().compareTo("2") == 0){
					ghaleb01.setVisibility(View.INVISIBLE);
					ghaleb02.setVisibility(View.VISIBLE);
					ghaleb03.setVisibility(View.INVISIBLE);
					ghaleb02.bringToFront();
					activity_main_win.invalidate();
					ghaleb02.invalidate();
				}
				else if (starter.ghalebId.trim().compareTo("3") == 0){
					ghaleb01.setVisibility(View.INVISIBLE);
					ghaleb02.setVisibility(View.INVISIBLE);
					ghaleb03.setVisibility(View.VISIBLE);
					ghaleb03.bringToFront();
					activity_main_win.invalidate();
					ghaleb03.invalidate();
				}
			}
			else{
				// Resumes the playback paused in onPause; the saved position is not passed to
				// seekTo.
				vidView.start();
			}
			
		}
    }catch (NumberFormatException e) {
	}
 }  


 /**
  * Pauses the video and saves position and completion flag as "<ms>_<true|false>", e.g.
  * 42000_false, into vidState15.arp for onResume to check.
  */
 @Override
 public void onPause() {
    super.onPause();
    
    if (LoadEnded == true){
    	vidView.pause();
		starter.writeFile(starter.FolderPathDt, "vidState15.arp", vidView.getCurrentPosition() + "_" + VidAdverHandler.IsShowCompelete);    
	}
   }
 //Button texts and backgrounds
 public void LoadBtns(){
	 

	 // For close, store and skip buttons a null bitmap means a fixed text label and a loaded one
	 // means an empty label over the image; SMS, call and link buttons keep their CreateUI text
	 // and only gain a background when art exists. Each view gets its own BitmapDrawable wrapping
	 // the shared bitmap.
	 if (bitbtnClose == null){
		 btnClose01.setText("بستن");
		 btnClose02.setText("بستن");
		 btnClose03.setText("بستن");
	 }
	 else{
		 btnClose01.setText("");
		 btnClose02.setText("");
		 btnClose03.setText("");
		 
		 // setBackground exists from JELLY_BEAN on; older releases need setBackgroundDrawable,
		 // which does the same thing.
		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		 {
			 btnClose01.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitbtnClose));
			 btnClose02.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitbtnClose));
			 btnClose03.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitbtnClose));
		 }
		 else
		 {
			 btnClose01.setBackground(new BitmapDrawable(this.getResources(), bitbtnClose));
			 btnClose02.setBackground(new BitmapDrawable(this.getResources(), bitbtnClose));
			 btnClose03.setBackground(new BitmapDrawable(this.getResources(), bitbtnClose));
		 }
	 }
	 
	 if (bitBtnPlayStor == null){
		 BtnPlayStor01.setText("دانلود از گوگل پلی");
		 BtnPlayStor02.setText("دانلود از گوگل پلی");
		 BtnPlayStor03.setText("دانلود از گوگل پلی");
	 }
	 else{
		 BtnPlayStor01.setText("");
		 BtnPlayStor02.setText("");
		 BtnPlayStor03.setText("");
		 
		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		 {
			 BtnPlayStor01.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnPlayStor));
			 BtnPlayStor02.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnPlayStor));
			 BtnPlayStor03.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnPlayStor));
		 }
		 else
		 {
			 BtnPlayStor01.setBackground(new BitmapDrawable(this.getResources(), bitBtnPlayStor));
			 BtnPlayStor02.setBackground(new BitmapDrawable(this.getResources(), bitBtnPlayStor));
			 BtnPlayStor03.setBackground(new BitmapDrawable(this.getResources(), bitBtnPlayStor));
		 }
	 }
	 
	 // Skip art is applied here too, but the button stays in whatever visibility the caller set;
	 // RUpdateVVvalues is what makes it visible.
	 if (bitbtnSkip == null){			    			    		
			btnSkip.setText("رد کردن");
	}
	else{
		btnSkip.setText("");
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			btnSkip.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitbtnSkip));
		}
		else
		{
			btnSkip.setBackground(new BitmapDrawable(this.getResources(), bitbtnSkip));
		}
	}
	
	 if (bitBtnSms != null){

		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		 {
			 BtnSms01.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnSms));
			 BtnSms02.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnSms));
			 BtnSms03.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnSms));
		 }
		 else
		 {
			 BtnSms01.setBackground(new BitmapDrawable(this.getResources(), bitBtnSms));
			 BtnSms02.setBackground(new BitmapDrawable(this.getResources(), bitBtnSms));
			 BtnSms03.setBackground(new BitmapDrawable(this.getResources(), bitBtnSms));
		 }
	 }
	 
	 if (bitBtnCall != null){
		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		 {
			 BtnCall01.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnCall));
			 BtnCall02.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnCall));
			 BtnCall03.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnCall));
		 }
		 else
		 {
			 BtnCall01.setBackground(new BitmapDrawable(this.getResources(), bitBtnCall));
			 BtnCall02.setBackground(new BitmapDrawable(this.getResources(), bitBtnCall));
			 BtnCall03.setBackground(new BitmapDrawable(this.getResources(), bitBtnCall));
		 }
	 }
	 
	 if (bitBtnLink != null){
		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		 {
			 BtnLink01.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnLink02.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnLink03.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitBtnLink));
			 
			 // The intent buttons reuse the link art, since bitBtnLink is the only bitmap ever
			 // applied to them.
			 BtnIntent01.setBackgroundDrawable (new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnIntent02.setBackgroundDrawable (new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnIntent03.setBackgroundDrawable (new BitmapDrawable(this.getResources(), bitBtnLink));
		 }
		 else
		 {
			 BtnLink01.setBackground(new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnLink02.setBackground(new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnLink03.setBackground(new BitmapDrawable(this.getResources(), bitBtnLink));
			 
			 BtnIntent01.setBackground (new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnIntent02.setBackground (new BitmapDrawable(this.getResources(), bitBtnLink));
			 BtnIntent03.setBackground (new BitmapDrawable(this.getResources(), bitBtnLink));
		 }
	 }
	 
	 // Both store buttons start with empty text in CreateUI and the loops in onCreate; this is
	 // where they get their fallback labels when no art could be loaded.
	 if (bitCafeBazar == null){
		 BtnCafeBazar01.setText("دانلود از کافه بازار");
		 BtnCafeBazar02.setText("دانلود از کافه بازار");
		 BtnCafeBazar03.setText("دانلود از کافه بازار");
	 }
	 else{
		 BtnCafeBazar01.setText("");
		 BtnCafeBazar02.setText("");
		 BtnCafeBazar03.setText("");
		 
		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		 {
			 BtnCafeBazar01.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitCafeBazar));
			 BtnCafeBazar02.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitCafeBazar));
			 BtnCafeBazar03.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitCafeBazar));
		 }
		 else
		 {
			 BtnCafeBazar01.setBackground(new BitmapDrawable(this.getResources(), bitCafeBazar));
			 BtnCafeBazar02.setBackground(new BitmapDrawable(this.getResources(), bitCafeBazar));
			 BtnCafeBazar03.setBackground(new BitmapDrawable(this.getResources(), bitCafeBazar));
		 }
	 }
 }
 
/**
 * Decodes path/fileName; returns null when the file is missing, and decodeStream itself returns
 * null for data it cannot decode, so callers treat null as a reason to download again.
 */
private Bitmap loadImageFromStorage(String path, String fileName)
 {
	 Bitmap b = null;
	 try {
 	    File f=new File(path, fileName);
 	    b = BitmapFactory.decodeStream(new FileInputStream(f));
	    return b;
	 } 
	 catch (FileNotFoundException e) 
	 {
	     return null;
	 }
 }
 
 /**
  * Loads the campaign logo cached as Type plus starter.dateTimeUpd in the campaign folder, e.g.
  * "lg_" plus the stamp; a missing folder, missing file or undecodable file falls back to
  * starter.DownloadImage with starter.logoAdd and the same folder and name.
  */
 public Bitmap LoadImage(String Type){

 		Bitmap logoImg =null;
         
		
 	        //Create directory if not exists
		String LogoPath = starter.FolderPathCh + File.separator + starter.campid.toString();
	 	File iDir1 = new File(LogoPath);
	 	
	 	// mkdir makes only the last level; if that fails, the second check tries mkdirs for the
	 	// whole path and goes straight to download, since no cached file can exist there.
	 	if (iDir1.exists() == false){
	 		iDir1.mkdir();
	 	}
	 	
	 	if(iDir1.exists()==false) 
	 	{      
		 	iDir1.mkdirs();
		 	
		 	logoImg = starter.DownloadImage(getApplicationContext(), starter.logoAdd ,LogoPath ,Type + starter.dateTimeUpd );
	 	}
	 	else if (new File(LogoPath,Type + starter.dateTimeUpd).exists() == true) 
	 	{
	 		
	 		logoImg = loadImageFromStorage(LogoPath,Type + starter.dateTimeUpd);
	 		
	 		
	 		// A file that exists but does not decode is replaced by a new download under the same
	 		// name.
	 		if (logoImg == null)
 			{  
	 			
	 			logoImg = starter.DownloadImage(getApplicationContext(), starter.logoAdd ,LogoPath ,Type + starter.dateTimeUpd );
 			}
	 		
	 		
	 	}
	 	else
	 	{
	 		logoImg = starter.DownloadImage(getApplicationContext(), starter.logoAdd ,LogoPath ,Type + starter.dateTimeUpd );  
	 	}
	 	
	 	
	 	return logoImg;
 }
 
 /**
  * Same cache-or-download rule as LoadImage, for a slide image at address img; the cache name adds
  * SlideNum, e.g. "_bn" plus the stamp plus "img2", so each slot keeps its own file.
  */
 public Bitmap LoadImageBanner(String Type, String img, String SlideNum){

		Bitmap slideImg =null;
        
		
	        //Create directory if not exists
		String campaignPath = starter.FolderPathCh + File.separator + starter.campid.toString();
	 	File iDir1 = new File(campaignPath);
	 		
	 	
	 	// Unlike LoadImage there is no single-level mkdir first; a missing campaign folder goes to
	 	// mkdirs and a download at once.
	 	if(iDir1.exists()==false) 
	 	{      
		 	iDir1.mkdirs();
		 	
		 	slideImg = starter.DownloadImage(getApplicationContext(), img ,campaignPath ,Type + starter.dateTimeUpd + SlideNum);
	 	}
	 	else if (new File(campaignPath,Type + starter.dateTimeUpd + SlideNum).exists() == true) 
	 	{
	 		
	 		slideImg = loadImageFromStorage(campaignPath,Type + starter.dateTimeUpd + SlideNum);
	 		
	 		
	 		if (slideImg == null)
 			{  
	 			
	 			slideImg = starter.DownloadImage(getApplicationContext(), img ,campaignPath ,Type + starter.dateTimeUpd + SlideNum);
 			}
		    
	 	}
	 	else
	 	{
	 		slideImg = starter.DownloadImage(getApplicationContext(), img ,campaignPath ,Type + starter.dateTimeUpd + SlideNum);  
	 	}
	 	
	 	
	 	
	 	return slideImg;
	}
	

	
	/**
	 * Logs a click as code "2"; only if that starter.AddVideoAdvLog call returns true and
	 * androidPkgName is non-empty is code "3" logged as well.
	 */
	public void BtnClicked(){
		
		if (starter.AddVideoAdvLog("2", date, time) == true){
			if (starter.androidPkgName.compareTo("") != 0)
				starter.AddVideoAdvLog("3", date, time);
		}
	 }
	 
	//event handler for view completed
	public void ViewCompelete(){
		
		// Raises the shared completion flag read by onPause and onResume, then logs code "1" with
		// the stamp taken in onCreate.
		VidAdverHandler.IsShowCompelete = true; 
        starter.AddVideoAdvLog("1", date, time);
	 }
	 
	//event handler for view started
		public void StartView(){
			
			// Logs code "0"; startViewAdded keeps RUpdateVVvalues from repeating the log on later
			// ticks.
			startViewAdded = true;
			starter.AddVideoAdvLog("0", date, time);
     }
	 
	//Download Image Buttons
	 public void LoadBtnArt()
	 {
			
			// Fills each null button bitmap, preferring the file in FolderPath/fls under a fixed
			// name such as btn_call and otherwise calling starter.DownloadImage with its remote
			// address and that same name. Loaded bitmaps are kept, so repeated calls cost only
			// null checks, and after Close clears them the next call reloads them.
			starter.CreateFolders(getApplicationContext());
	 
	 	    String btnPath = starter.FolderPath + File.separator + "fls";
		    File iDir = new File(btnPath);
		    if (iDir.exists() == false){
		    	iDir.mkdirs();
		    }
		    
		    
		    if (bitCafeBazar == null)
		    {
			    File CafeBazarFile = new File(starter.FolderPath + File.separator + "fls", "btn_cafebazzar");
			    
			    // The FileNotFoundException branch covers a file that vanished between exists()
			    // and opening it and downloads as in the missing-file case; an undecodable file
			    // leaves the field null, so LoadBtns shows the text label and the next call tries
			    // again.
			    if(CafeBazarFile.exists() == true) 
			    {      
			    	try {
			    		bitCafeBazar = BitmapFactory.decodeStream(new FileInputStream(CafeBazarFile));
			    	} catch (FileNotFoundException e) {
				    	bitCafeBazar = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_cafebazzar.png" ,starter.FolderPath + File.separator + "fls" ,"btn_cafebazzar" );
				    	
					}    	
			    	
			    }
			    else
			    {
			    	
			    	bitCafeBazar = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_cafebazzar.png" ,starter.FolderPath + File.separator + "fls" ,"btn_cafebazzar" );
			    	
			    }
			}
		    
		    if (bitBtnCall == null)
		    {
			    File CallFile = new File(starter.FolderPath + File.separator + "fls", "btn_call");
			    if(CallFile.exists() == true) 
			    {      
			    	try {
			    		bitBtnCall = BitmapFactory.decodeStream(new FileInputStream(CallFile));
			    	} catch (FileNotFoundException e) {
				    	bitBtnCall = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_call.png" ,starter.FolderPath + File.separator + "fls" ,"btn_call" );
					}
			    	
			    }
			    else
			    {
			    	
			    	bitBtnCall = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_call.png" ,starter.FolderPath + File.separator + "fls" ,"btn_call" );  
			    	
			    }
			}
		    
		    if (bitBtnPlayStor == null)
		    {
			    File PlayStorFile = new File(starter.FolderPath + File.separator + "fls", "btn_googleplay");
			    if(PlayStorFile.exists() == true) 
			    {      
			    	try {
			    		bitBtnPlayStor = BitmapFactory.decodeStream(new FileInputStream(PlayStorFile));
			    	} catch (FileNotFoundException e) {
				    	bitBtnPlayStor = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_googleplay.png" ,starter.FolderPath + File.separator + "fls" ,"btn_googleplay" );
					}
			    	
			    }
			    else
			    {
			    	
			    	bitBtnPlayStor = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_googleplay.png" ,starter.FolderPath + File.separator + "fls" ,"btn_googleplay" );  
			    	
			    }
		    }
			
		    if (bitBtnLink == null){
			    File LinkFile = new File(starter.FolderPath + File.separator + "fls", "btn_link01");
			    if(LinkFile.exists() == true) 
			    {      
			    	try {
			    		bitBtnLink = BitmapFactory.decodeStream(new FileInputStream(LinkFile));
			    	} catch (FileNotFoundException e) {
			    		bitBtnLink = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_link01.png" ,starter.FolderPath + File.separator + "fls" ,"btn_link01" );
					}
			    	
			    }
			    else
			    {
			    	
			    	bitBtnLink = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_link01.png" ,starter.FolderPath + File.separator + "fls" ,"btn_link01" );  
			    	
			    }
			}
		    
		    if (bitBtnSms == null)
		    {
			    File SmsFile = new File(starter.FolderPath + File.separator + "fls", "btn_sms");
			    if(SmsFile.exists() == true) 
			    {      
			    	try {
			    		bitBtnSms = BitmapFactory.decodeStream(new FileInputStream(SmsFile));
			    	} catch (FileNotFoundException e) {
			    		bitBtnSms = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_sms.png" ,starter.FolderPath + File.separator + "fls" ,"btn_sms" );
					}
			    	
			    }
			    else
			    {
			    	
			    	bitBtnSms = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/btn_sms.png" ,starter.FolderPath + File.separator + "fls" ,"btn_sms" );  
			    	
			    }
		    }
		    
		    if (bitbtnSkip == null)
		    {
			    File SkipFile = new File(starter.FolderPath + File.separator + "fls", "skip_btn");
			    if(SkipFile.exists() == true) 
			    {      
			    	try {
			    		bitbtnSkip = BitmapFactory.decodeStream(new FileInputStream(SkipFile));
			    	} catch (FileNotFoundException e) {
			    		bitbtnSkip = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/skip_btn.png" ,starter.FolderPath + File.separator + "fls" ,"skip_btn" );
					}
			    	
			    }
			    else
			    {
			    	
			    	bitbtnSkip = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/skip_btn.png" ,starter.FolderPath + File.separator + "fls" ,"skip_btn" );  
			    	
			    }
		    }
		    
		    if (bitbtnClose == null)
		    {
			    File CloseFile = new File(starter.FolderPath + File.separator + "fls", "close_btn");
			    if(CloseFile.exists() == true) 
			    {      
			    	try {
			    		bitbtnClose = BitmapFactory.decodeStream(new FileInputStream(CloseFile));
			    	} catch (FileNotFoundException e) {
			    		bitbtnClose = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/close_btn.png" ,starter.FolderPath + File.separator + "fls" ,"close_btn" );
					}
			    	
			    }
			    else
			    {
			    	
			    	bitbtnClose = starter.DownloadImage(getApplicationContext(), "http://files.example/GamesData/ADok/Files/close_btn.png" ,starter.FolderPath + File.separator + "fls" ,"close_btn" );  
			    	
			    }
		    }
	 }


 /**
  * Advanced on the banner Timer's thread and wrapped back to 0 on the main thread; it indexes
  * SlideImages.
  */
 int bannerIndex = 0;   

 /**
  * Runs on the main thread through myHandler every 7 seconds, and the banner timer schedules it
  * only for layouts 1 and 2. It first reloads any slide that Close set to null, then wraps
  * bannerIndex and posts the chosen slide to imgsld01 or imgsld02 according to starter.ghalebId.
  */
 final Runnable RUpdateImageSlider = new Runnable(){
 	
     public void run(){
     	
     	int picIndex = 0;
     	
     	// picIndex follows only the non-empty img fields, so it stays in step with how SlideImages
     	// was filled.
     	if (starter.img1.compareTo("") != 0 && SlideImages.size() > picIndex){

     			// Only null entries are reloaded, and the matching grid view gets the new bitmap,
     			// so it never keeps pointing at a recycled one.
     			if (SlideImages.get(picIndex) == null){
     				SlideImages.set(picIndex, LoadImageBanner("_bn", starter.img1, "img1"));     				
         			img01.setImageBitmap(SlideImages.get(picIndex));
     			}
     			
     			picIndex = picIndex + 1;
     	}
     	
     	if (starter.img2.compareTo("") != 0 && SlideImages.size() > picIndex){
     			
     		if (SlideImages.get(picIndex) == null){
     			SlideImages.set(picIndex, LoadImageBanner("_bn", starter.img2, "img2"));
     			img02.setImageBitmap(SlideImages.get(picIndex));
     		}
     		
     		picIndex = picIndex + 1;
     	}
     	
     	if (starter.img3.compareTo("") != 0 && SlideImages.size() > picIndex){
    		
     		if (SlideImages.get(picIndex) == null){
     			SlideImages.set(picIndex, LoadImageBanner("_bn", starter.img3, "img3"));    				
     			img03.setImageBitmap(SlideImages.get(picIndex));
     		}
     		
     		picIndex = picIndex + 1;
     	}
     	
     	if (starter.img4.compareTo("") != 0 && SlideImages.size() > picIndex){
     		
     		if (SlideImages.get(picIndex) == null){
     			SlideImages.set(picIndex, LoadImageBanner("_bn", starter.img4, "img4"));  				
     			img04.setImageBitmap(SlideImages.get(picIndex));
     		}
     	}
     	
     	// This wraps back to the first slide, for example with 3 slides, index 3 becomes 0. With
     	// no slides there is nothing to show.
     	if (bannerIndex >= SlideImages.size()){
    		bannerIndex = 0;
    	}
     	// Checked after the wrap, so with an empty list bannerIndex is reset to 0 and no view is
     	// touched.
     	if (SlideImages.isEmpty())
     		return;
        
		
		if (starter.ghalebId.compareTo("1") == 0){
			// The index is checked again inside the posted Runnable because the banner Timer may
			// raise it between this check and the Runnable running.
			imgsld01.post(new Runnable() {  
		        @Override  
		        public void run() {
		        	
		        	if (bannerIndex >= SlideImages.size()){
			    		bannerIndex = 0;
			    	}
		        	
		        	imgsld01.setVisibility(View.VISIBLE);
		        	imgsld01.setImageBitmap (SlideImages.get(bannerIndex));
		        }  
		    });
			
			
		}
		else if (starter.ghalebId.compareTo("2") == 0){
			
			imgsld02.post(new Runnable() {  
		        @Override  
		        public void run() {
		        	if (bannerIndex >= SlideImages.size()){
			    		bannerIndex = 0;
			    	}
		        	imgsld02.setVisibility(View.VISIBLE);
		        	imgsld02.setImageBitmap (SlideImages.get(bannerIndex));
		        }
		    	
		    	
		    });
			
			
		}
     	
     }
 };
 
 /**
  * Created with the activity on the main thread, so everything the two Timers post through it runs
  * on the UI thread.
  */
 final Handler myHandler = new Handler(); 
 
 /**
  * Each second: percent = position / duration * 100, e.g. 4600 ms of 15000 ms gives 30.67 and
  * progress 30. Past 30% it logs the view start once and, if canSkipAdvs, gives btnSkip its art or
  * fallback label when it has no background yet and makes it visible.
  */
 final Runnable RUpdateVVvalues = new Runnable(){
   	
     public void run(){
    	 
		// getDuration() is not positive until the video is ready, and this guard skips those ticks
		// so nothing is divided by it.
		if (vidView.getDuration() > 0){
	    	 float percent = ((float)vidView.getCurrentPosition() / vidView.getDuration()) * 100f;
	    	 vidProgress.setProgress((int)percent); 
	    	 
	    	 // Strictly greater: exactly 30%, e.g. 4500 of 15000 ms, does not count yet.
	    	 if (percent > 30f && startViewAdded == false){
	    		 StartView();
	    		 
	    		 
	    		 
	    		 
	    		 if (starter.canSkipAdvs == true){
	    			 // The background check applies art only once; a button that LoadBtns already
	    			 // gave a drawable is left alone.
	    			 if (btnSkip.getBackground() == null){
	    			    	if (bitbtnSkip == null)
	    			    		btnSkip.setText("رد کردن");
	    			    	else{
	    			    		btnSkip.setText("");
	    			    		
	    			    		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
	    			    		{
	    			    			btnSkip.setBackgroundDrawable(new BitmapDrawable(MainWin.this.getResources(), bitbtnSkip));
	    			    		}
	    			    		else
	    			    		{
	    			    			btnSkip.setBackground(new BitmapDrawable(MainWin.this.getResources(), bitbtnSkip));
	    			    		}
	    			    	}
	    			    }
	    			 
	    			    // The visibility check keeps the later ticks from repeating bringToFront
	    			    // and the redraws.
	    			    if (btnSkip.getVisibility() == View.INVISIBLE){
		    				btnSkip.setVisibility(View.VISIBLE);
		    				btnSkip.bringToFront();
		    				btnSkip.invalidate();
		    				activity_main_win.invalidate();
	    				 }
	    		 }
	    	 }
		 }
    	 
     }
 };
 
 
 //Update Timer Values
 private void UpdateValues() {
     // Called on the Timer thread; it only posts and never touches views itself.
     myHandler.post(RUpdateVVvalues);
 }  
 
 private void UpdateImageSlider() {
     myHandler.post(RUpdateImageSlider);
 } 
 
 /**
  * Views of end-card layout 1 (suffix 01), 2 and 3; kept in fields so onCreate and the listeners
  * can fill and show them after CreateUI builds them.
  */
 private TextView txtOnvan01;
 private TextView txtDes01;
 private ImageView imgLogo01;
 
 private TextView txtOnvan02;
 private TextView txtDes02;
 private ImageView imgLogo02;
 
 private TextView txtOnvan03;
 private TextView txtDes03;
 private ImageView imgLogo03;
 
 private ImageView imgsld01;
 private ImageView imgsld02;
 
 /**
  * Six action buttons plus a close button per layout; onCreate configures all three copies of each
  * type together.
  */
 private Button BtnCafeBazar01;
 private Button BtnPlayStor01;
 private Button BtnIntent01;
 private Button BtnLink01;
 private Button BtnCall01;
 private Button BtnSms01;
 private Button btnClose01;
 
 private Button BtnCafeBazar02;
 private Button BtnPlayStor02;
 private Button BtnIntent02;
 private Button BtnLink02;
 private Button BtnCall02;
 private Button BtnSms02;
 private Button btnClose02;
 
 private Button BtnCafeBazar03;
 private Button BtnPlayStor03;
 private Button BtnIntent03;
 private Button BtnLink03;
 private Button BtnCall03;
 private Button BtnSms03;
 private Button btnClose03;
 
 /**
  * The four slide views shown as a grid in layout 3; onCreate and RUpdateImageSlider set their
  * bitmaps.
  */
 private ImageView img01;
 private ImageView img02;
 private ImageView img03;
 private ImageView img04;
 
 
 /**
  * Root of the view tree passed to setContentView; invalidated after each layout switch.
  */
 private RelativeLayout activity_main_win;

 
 /**
  * imgFG is a semi-transparent black TextView over the video that dims it behind the end card;
  * blackBackground fills the screen below the video.
  */
 private TextView imgFG;
 private TextView blackBackground;
 private VideoView vidView;
 private ProgressBar vidProgress;
 private Button btnSkip;
 
 private LinearLayout  ghaleb01;
 private LinearLayout  left01 ;
 
 private RelativeLayout  right01;

 

 private LinearLayout  ghaleb02;

 
 private LinearLayout  right02;
 private RelativeLayout  left02;
 


 private LinearLayout  ghaleb03;
 
 private LinearLayout  left03 ;
 private RelativeLayout  right03;
 /**
  * Builds the whole screen in code and installs it with setContentView. Children of the root
  * RelativeLayout are added in drawing order: black background, video, progress bar, skip button,
  * dim overlay, then the three full-screen end-card layouts, which start invisible and are raised
  * with bringToFront when shown.
  */
 void CreateUI(){
	
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		
		// realHeight and realWidth are the screen size divided by density, e.g. 1080 px at density
		// 3 gives 360; the fractions below multiply these and truncate with intValue().
		float realHeight = dm.heightPixels / dm.density;
		float realWidth = dm.widthPixels / dm.density;
		
		Double tmpD = 0.0;
		
		activity_main_win = new RelativeLayout(this);
 	
		android.widget.RelativeLayout.LayoutParams activity_main_winParam =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		activity_main_win.setLayoutParams(activity_main_winParam);


		blackBackground = new TextView(this);
		
		android.widget.RelativeLayout.LayoutParams blackBackgroundParam  =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);        		
	
		blackBackground.setLayoutParams(blackBackgroundParam);
		blackBackground.setBackgroundColor(Color.BLACK);
		activity_main_win.addView(blackBackground);
		
		
		
		vidView = new VideoView(this);
		
			android.widget.RelativeLayout.LayoutParams vidViewParams  =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		
		
		vidViewParams.addRule(RelativeLayout.CENTER_IN_PARENT , vidView.getId());
		vidView.setLayoutParams(vidViewParams);
		
		activity_main_win.addView(vidView);

		vidProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		 
		// Bar height is 3% of realHeight: 360 gives 10.8, truncated to 10.
		tmpD = realHeight * 0.03;  
			
			
		android.widget.RelativeLayout.LayoutParams vidProgressParam =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						tmpD.intValue());

		vidProgressParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , vidProgress.getId());
		vidProgressParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT , vidProgress.getId());
			
		vidProgress.setLayoutParams(vidProgressParam);		
		vidProgress.setProgress(0);
		activity_main_win.addView(vidProgress);
		
		btnSkip = new Button(this);
		// onCreate hides skip again right after CreateUI.
		btnSkip.setVisibility(View.VISIBLE);
		btnSkip.invalidate();
		
		// Skip is 20% of realWidth wide and 10% high, e.g. 640 gives 128 by 64, aligned to the
		// bottom right.
		tmpD = realWidth * 0.20;  
		Double tmpD2 = realWidth * 0.1; 
		
		android.widget.RelativeLayout.LayoutParams btnSkipParam =
				new RelativeLayout.LayoutParams (tmpD.intValue(), tmpD2.intValue());

		btnSkipParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , vidProgress.getId());
		btnSkipParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , vidProgress.getId());
		
		// sits just above the progress bar
		btnSkipParam.bottomMargin = vidProgressParam.height;
		btnSkip.setLayoutParams(btnSkipParam);
		activity_main_win.addView(btnSkip);
		
		imgFG = new TextView(this);
		android.widget.RelativeLayout.LayoutParams imgFGParam =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	   

		imgFG.setLayoutParams(imgFGParam);
		// Alpha 150 of 255 makes the overlay about 59% opaque black.
		imgFG.setBackgroundColor(Color.argb(150, 0, 0, 0));
		activity_main_win.addView(imgFG);
		
		// Layout 1: a horizontal LinearLayout split into two equal halves by width 0 and weight
		// 0.5 each; left01 stacks logo, title, description and buttons, and right01 holds the
		// slide view with the close button at top right.
		ghaleb01 = new LinearLayout(this);
		ghaleb01.setOrientation(LinearLayout.HORIZONTAL);
		
		ghaleb01.setVisibility(View.INVISIBLE);
		android.widget.RelativeLayout.LayoutParams ghaleb01Param =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	   
		
		ghaleb01.setLayoutParams(ghaleb01Param);
		
		left01 = new LinearLayout(this);
		left01.setOrientation(LinearLayout.VERTICAL);
		left01.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams left01Param = new LinearLayout.LayoutParams(
				0,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
		left01.setGravity(Gravity.CENTER);
		left01.setLayoutParams(left01Param);
	
			imgLogo01 = new ImageView(this);
			
			// The logo is a square 30% of realWidth, pushed down by 30% of realHeight; e.g. 640 by
			// 360 gives a 192 square and a 108 top margin.
			tmpD = realWidth * 0.3;

				
			android.widget.RelativeLayout.LayoutParams imgLogo01Param =
					new RelativeLayout.LayoutParams (tmpD.intValue(),tmpD.intValue());
			
			tmpD = realHeight * 0.3;
			imgLogo01Param.topMargin = tmpD.intValue();
			
			imgLogo01.setLayoutParams(imgLogo01Param);
			   

			left01.addView(imgLogo01); 
			
			
			txtOnvan01 = new TextView(this);
			txtOnvan01.setText("TextView");
			txtOnvan01.setTextSize(30);
			txtOnvan01.setTextColor(Color.parseColor("#ffffff"));
			txtOnvan01.setGravity(Gravity.CENTER);

			android.widget.RelativeLayout.LayoutParams txtOnvan01Param = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			tmpD = realHeight * 0.025;
			Double tmpD3 = tmpD;
			
			txtOnvan01Param.topMargin = imgLogo01.getBottom() + tmpD3.intValue();
			

			txtOnvan01.setLayoutParams(txtOnvan01Param);
			
			left01.addView(txtOnvan01);
			
			txtDes01 = new TextView(this);
			txtDes01.setText("TextView");
			txtDes01.setTextSize(18);
			txtDes01.setTextColor(Color.parseColor("#ffffff"));
			txtDes01.setGravity(Gravity.CENTER);

			android.widget.RelativeLayout.LayoutParams txtDes01Param = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			tmpD3 = tmpD;
			txtDes01Param.topMargin = txtOnvan01.getBottom() + tmpD3.intValue();
			

			txtDes01.setLayoutParams(txtDes01Param);
			
			left01.addView(txtDes01);
			
			// Every button in this container uses CENTER_IN_PARENT and so lies on the same spot;
			// which ones can be seen is decided by the link checks in onCreate.
			RelativeLayout left01Buttons = new RelativeLayout(this);
            
			android.widget.RelativeLayout.LayoutParams left01ButtonsParam = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			left01ButtonsParam.topMargin = txtDes01.getBottom() + tmpD3.intValue();
			
			left01Buttons.setLayoutParams(left01ButtonsParam);
			
				BtnCafeBazar01 = new Button(this);	
				BtnCafeBazar01.setText("");
				
				// Store, call and SMS buttons are 45% of realWidth by 35% of realHeight; the
				// intent and link buttons below are 30% of realHeight tall.
				tmpD = realHeight * 0.35;
				tmpD2 = tmpD;
				tmpD3 = realWidth * 0.45;
			
				android.widget.RelativeLayout.LayoutParams btnCafeBazarParam01 =
						new RelativeLayout.LayoutParams (tmpD3.intValue(), tmpD2.intValue());
				
				

					
				btnCafeBazarParam01.addRule(RelativeLayout.CENTER_IN_PARENT , BtnCafeBazar01.getId());

				BtnCafeBazar01.setLayoutParams(btnCafeBazarParam01);
				BtnCafeBazar01.setWidth(tmpD3.intValue());
				BtnCafeBazar01.setHeight(tmpD2.intValue());
				
				left01Buttons.addView (BtnCafeBazar01);
				
				BtnPlayStor01 = new Button(this);	
				BtnPlayStor01.setText("");
				
				android.widget.RelativeLayout.LayoutParams btnPlayStoreParam01 =
						new RelativeLayout.LayoutParams (tmpD3.intValue(), tmpD2.intValue());
				
				btnPlayStoreParam01.addRule(RelativeLayout.CENTER_IN_PARENT , BtnCafeBazar01.getId());

				BtnPlayStor01.setLayoutParams(btnPlayStoreParam01);
				BtnPlayStor01.setWidth(tmpD3.intValue());
				BtnPlayStor01.setHeight(tmpD2.intValue());
				
				left01Buttons.addView (BtnPlayStor01);

				BtnIntent01 = new Button(this);	
				BtnIntent01.setText("دانلود از اینجا");
				BtnIntent01.setTextColor(Color.parseColor("#ffffff"));
				
				tmpD = realHeight * 0.3;

					
				android.widget.RelativeLayout.LayoutParams btnIntentParam01 =
						new RelativeLayout.LayoutParams (tmpD3.intValue(), tmpD.intValue());
				
				btnIntentParam01.addRule(RelativeLayout.CENTER_IN_PARENT , BtnCafeBazar01.getId());
	
				BtnIntent01.setLayoutParams(btnIntentParam01);
				BtnIntent01.setWidth(tmpD3.intValue());
				BtnIntent01.setHeight(tmpD.intValue());
				
				left01Buttons.addView (BtnIntent01);
				
				BtnLink01 = new Button(this);	
				BtnLink01.setText("دانلود از اینجا");
				BtnLink01.setTextColor(Color.parseColor("#ffffff"));

					
				android.widget.RelativeLayout.LayoutParams btnLinkParam01 =
						new RelativeLayout.LayoutParams (tmpD3.intValue(), tmpD.intValue());
				
				btnLinkParam01.addRule(RelativeLayout.CENTER_IN_PARENT , BtnCafeBazar01.getId());
	
				BtnLink01.setLayoutParams(btnLinkParam01);
				BtnLink01.setWidth(tmpD3.intValue());
				BtnLink01.setHeight(tmpD.intValue());
				
				left01Buttons.addView (BtnLink01);

				
				BtnCall01 = new Button(this);	
				BtnCall01.setText("با ما تماس بگیرید");
				// The call button alone has its text pushed to the right edge, vertically
				// centered.
				BtnCall01.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				BtnCall01.setTextColor(Color.parseColor("#ffffff"));

					
				android.widget.RelativeLayout.LayoutParams btnCallParam01 =
						new RelativeLayout.LayoutParams (tmpD3.intValue(), tmpD2.intValue());
				
				
				btnCallParam01.addRule(RelativeLayout.CENTER_IN_PARENT , BtnCafeBazar01.getId());

				BtnCall01.setLayoutParams(btnCallParam01);
				BtnCall01.setWidth(tmpD3.intValue());
				BtnCall01.setHeight(tmpD2.intValue());
				
				left01Buttons.addView (BtnCall01);
				
				BtnSms01 = new Button(this);	
				BtnSms01.setText("ارسال پیامک");
				BtnSms01.setTextColor(Color.parseColor("#ffffff"));

					
				android.widget.RelativeLayout.LayoutParams btnSmsParam01 =
						new RelativeLayout.LayoutParams (tmpD3.intValue(), tmpD2.intValue());
				
				
				btnSmsParam01.addRule(RelativeLayout.CENTER_IN_PARENT , BtnCafeBazar01.getId());

				BtnSms01.setLayoutParams(btnSmsParam01);
				BtnSms01.setWidth(tmpD3.intValue());
				BtnSms01.setHeight(tmpD2.intValue());
				
				left01Buttons.addView (BtnSms01);
				
			
			left01.addView(left01Buttons);

		ghaleb01.addView(left01);
		

			LinearLayout right01Container = new LinearLayout(this);
			right01Container.setOrientation(LinearLayout.VERTICAL);
			right01Container.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams right01ContainerParam = new LinearLayout.LayoutParams(
					0,
					LayoutParams.MATCH_PARENT, 0.5f);
			right01Container.setGravity(Gravity.CENTER);
			right01Container.setLayoutParams(right01ContainerParam);
			
			
			right01 = new RelativeLayout(this);
			android.widget.RelativeLayout.LayoutParams right01Param =
					new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		   
			
			right01.setLayoutParams(right01Param);
			
				imgsld01 = new ImageView(this);
				
				android.widget.RelativeLayout.LayoutParams imgsld01param =
						new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
								android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				// The slide fills the right half, anchored to the top and centered across.
				imgsld01param.addRule(RelativeLayout.ALIGN_PARENT_TOP, imgsld01.getId());
				imgsld01param.addRule(RelativeLayout.CENTER_HORIZONTAL, imgsld01.getId());
				imgsld01.setLayoutParams(imgsld01param);
				
				right01.addView(imgsld01);
				
					btnClose01 = new Button(this);		
					btnClose01.setVisibility(View.VISIBLE);
							
					// The close button is a square 30% of realHeight; btnClose02 below reuses this
					// tmpD unchanged.
					tmpD = realHeight * 0.3;
					btnClose01.setWidth(tmpD.intValue());
					btnClose01.setHeight(tmpD.intValue());
							
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tmpD.intValue(), tmpD.intValue());
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, btnClose01.getId());
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, btnClose01.getId());							
											
					btnClose01.setLayoutParams(params);
					right01.addView(btnClose01);
			
			right01Container.addView(right01);
					
		ghaleb01.addView	(right01Container);

		activity_main_win.addView(ghaleb01);
        
		
		// Layout 2 mirrors layout 1: slide view and close button (top left) in the left half,
		// logo, texts and buttons in the right half.
		ghaleb02 = new LinearLayout(this);
		ghaleb02.setOrientation(LinearLayout.HORIZONTAL);
		
		ghaleb02.setVisibility(View.INVISIBLE);
		android.widget.RelativeLayout.LayoutParams ghaleb02Param =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	   
		
		ghaleb02.setLayoutParams(ghaleb02Param);
		
		LinearLayout   left02Container = new LinearLayout(this);
		left02Container.setOrientation(LinearLayout.VERTICAL);
		left02Container.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams left02ContainerParam = new LinearLayout.LayoutParams(
				0,
				LayoutParams.MATCH_PARENT, 0.5f);
		left02Container.setGravity(Gravity.CENTER);
		left02Container.setLayoutParams(left02ContainerParam);
		
		
		left02 = new RelativeLayout(this);
		android.widget.RelativeLayout.LayoutParams left02Param =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	   
		
		left02.setLayoutParams(left02Param);
		
			imgsld02 = new ImageView(this);
			
			android.widget.RelativeLayout.LayoutParams imgsld02param =
					new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			imgsld02.setLayoutParams(imgsld02param);
			
			left02.addView(imgsld02);
			
				btnClose02 = new Button(this);		
				btnClose02.setVisibility(View.VISIBLE);
						
				
				btnClose02.setWidth(tmpD.intValue());
				btnClose02.setHeight(tmpD.intValue());
					
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tmpD.intValue(), tmpD.intValue());
					params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, btnClose02.getId());
					params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, btnClose02.getId());							
										
				btnClose02.setLayoutParams(params2);
				left02.addView(btnClose02);
		
		left02Container.addView	(left02);
		
		ghaleb02.addView	(left02Container);
		
		right02 = new LinearLayout(this);
		right02.setOrientation(LinearLayout.VERTICAL);
		right02.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams right02Param = new LinearLayout.LayoutParams(
				0,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
		right02.setGravity(Gravity.CENTER);
		right02.setLayoutParams(right02Param);
		
			imgLogo02 = new ImageView(this);
			
			
			tmpD = realWidth * 0.3;
			tmpD2 = tmpD;
			
				
			android.widget.RelativeLayout.LayoutParams imgLogo02Param =
					new RelativeLayout.LayoutParams (tmpD.intValue(),tmpD.intValue());
			
			// Layout 2's logo keeps the 30% of realWidth size but sits only 5% of realHeight from
			// the top.
			tmpD3 = realHeight * 0.05;
			imgLogo02Param.topMargin = tmpD3.intValue();
			
			imgLogo02.setLayoutParams(imgLogo02Param);
			   

			right02.addView(imgLogo02);
			
			
			txtOnvan02 = new TextView(this);
			txtOnvan02.setText("TextView");
			txtOnvan02.setTextSize(30);
			txtOnvan02.setTextColor(Color.parseColor("#ffffff"));
			txtOnvan02.setGravity(Gravity.CENTER);

			android.widget.RelativeLayout.LayoutParams txtOnvan02Param = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			tmpD3 = realHeight * 0.025;
			txtOnvan01Param.topMargin = imgLogo02.getBottom() + tmpD3.intValue();
			

			txtOnvan02.setLayoutParams(txtOnvan02Param);
			
			right02.addView(txtOnvan02);
			
			txtDes02 = new TextView(this);
			txtDes02.setText("TextView");
			txtDes02.setTextSize(18);
			txtDes02.setTextColor(Color.parseColor("#ffffff"));
			txtDes02.setGravity(Gravity.CENTER);

			android.widget.RelativeLayout.LayoutParams txtDes02Param = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			tmpD3 = realHeight * 0.025;
			
			txtDes01Param.topMargin = txtOnvan02.getBottom() + tmpD3.intValue();
			

			txtDes02.setLayoutParams(txtDes02Param);
			
			right02.addView(txtDes02);
			
			// buttons02 has a fixed size of 45% of realWidth by 35% of realHeight; its buttons
			// have no layout rules, so the RelativeLayout puts them all at its top left.
			RelativeLayout buttons02 = new RelativeLayout(this);
			
			tmpD = realHeight * 0.35;			
			tmpD3 = realWidth * 0.45;
			
			android.widget.RelativeLayout.LayoutParams buttons02Param = new RelativeLayout.LayoutParams(
					tmpD3.intValue(),
					tmpD.intValue());
			

			tmpD3 = realHeight * 0.025;
			buttons02Param.topMargin = txtDes02.getBottom() + tmpD3.intValue();
			
			buttons02.setLayoutParams(buttons02Param);
			
			BtnCafeBazar02 = new Button(this);	
			BtnCafeBazar02.setText("");
			
			// In layout 2 the store buttons are 35% of realWidth by 25% of realHeight, the intent
			// and link buttons 20% high, and call and SMS 25% high.
			tmpD = realHeight * 0.25;
			tmpD2 = tmpD;
			tmpD3 = realWidth * 0.35;
			
				
				
	   			BtnCafeBazar02.setWidth(tmpD3.intValue());
				BtnCafeBazar02.setHeight(tmpD.intValue());
				
				buttons02.addView(BtnCafeBazar02);
				
				BtnPlayStor02 = new Button(this);	
				BtnPlayStor02.setText("");
				

				
				BtnPlayStor02.setWidth(tmpD3.intValue());
				BtnPlayStor02.setHeight(tmpD.intValue());				
				
				buttons02.addView(BtnPlayStor02);
				
				
				BtnIntent02 = new Button(this);	
				BtnIntent02.setText("دانلود از اینجا");
				BtnIntent02.setTextColor(Color.parseColor("#ffffff"));
				
				tmpD = realHeight * 0.2;
					
				
				
				
				BtnIntent02.setWidth(tmpD3.intValue());
				BtnIntent02.setHeight(tmpD.intValue());				
				
				buttons02.addView(BtnIntent02);
				
				
				
				BtnLink02 = new Button(this);	
				BtnLink02.setText("دانلود از اینجا");
				BtnLink02.setTextColor(Color.parseColor("#ffffff"));
				
						
				BtnLink02.setWidth(tmpD3.intValue());
				BtnLink02.setHeight(tmpD.intValue());				
				
				buttons02.addView(BtnLink02);
				
				BtnCall02 = new Button(this);	
				BtnCall02.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				BtnCall02.setTextColor(Color.parseColor("#ffffff"));
					
				tmpD = realHeight * 0.25;
				
				
				
				BtnCall02.setWidth(tmpD3.intValue());
				BtnCall02.setHeight(tmpD.intValue());				
				
				buttons02.addView(BtnCall02);

				BtnSms02 = new Button(this);	
				BtnSms02.setText("ارسال پیامک");
				BtnSms02.setTextColor(Color.parseColor("#ffffff"));
				
				BtnSms02.setWidth(tmpD3.intValue());
				BtnSms02.setHeight(tmpD.intValue());								
				
				buttons02.addView(BtnSms02);
				
				
				
				
				
			right02.addView(buttons02);

		
		ghaleb02.addView	(right02);	
		
		activity_main_win.addView(ghaleb02);
		
		// Layout 3: info and buttons in the left half, and in the right half a 2x2 grid of img01
		// to img04 with btnClose03 at top right.
		ghaleb03 = new LinearLayout(this);
		ghaleb03.setOrientation(LinearLayout.HORIZONTAL);
		
		ghaleb03.setVisibility(View.INVISIBLE);
		android.widget.RelativeLayout.LayoutParams ghaleb03Param =
				new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	   
		
		ghaleb03.setLayoutParams(ghaleb03Param);
		
		left03 = new LinearLayout(this);
		left03.setOrientation(LinearLayout.VERTICAL);
		left03.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams left03Param = new LinearLayout.LayoutParams(
				0,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
		left03.setLayoutParams(left03Param);
		
			imgLogo03 = new ImageView(this);
			
			
			// Layout 3's logo is smaller, a square 20% of realWidth.
			tmpD2 = realWidth * 0.2;
			
				
			android.widget.RelativeLayout.LayoutParams imgLogo03Param =
					new RelativeLayout.LayoutParams (tmpD2.intValue(),tmpD2.intValue());
			
			tmpD3 = realHeight * 0.05;
			imgLogo02Param.topMargin = tmpD3.intValue();
			
			imgLogo03.setLayoutParams(imgLogo03Param);
			   
			
			left03.addView(imgLogo03);
			
			txtOnvan03 = new TextView(this);
			txtOnvan03.setText("TextView");
			txtOnvan03.setTextSize(30);
			txtOnvan03.setTextColor(Color.parseColor("#ffffff"));
			txtOnvan03.setGravity(Gravity.CENTER);

			android.widget.RelativeLayout.LayoutParams txtOnvan03Param = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			tmpD3 = realHeight * 0.025;
			txtOnvan01Param.topMargin = imgLogo02.getBottom() + tmpD3.intValue();
			

			txtOnvan03.setLayoutParams(txtOnvan03Param);
			
			left03.addView(txtOnvan03);
			
			txtDes03 = new TextView(this);
			txtDes03.setText("TextView");
			txtDes03.setTextSize(18);
			txtDes03.setTextColor(Color.parseColor("#ffffff"));
			txtDes03.setGravity(Gravity.CENTER);

			android.widget.RelativeLayout.LayoutParams txtDes03Param = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			tmpD3 = realHeight * 0.025;
			
			txtDes01Param.topMargin = txtOnvan02.getBottom() + tmpD3.intValue();
			

			txtDes03.setLayoutParams(txtDes03Param);
			
			left03.addView(txtDes03);
			
			RelativeLayout buttons03 = new RelativeLayout(this);
			
			tmpD = realHeight * 0.35;
			tmpD2 = tmpD;
			// buttons03 is 50% of realWidth by 35% of realHeight and, like buttons02, stacks its
			// rule-less buttons at its top left.
			tmpD3 = realWidth * 0.5;
			
			android.widget.RelativeLayout.LayoutParams buttons03Param = new RelativeLayout.LayoutParams(
					
					tmpD3.intValue(),
					tmpD2.intValue());
		
			tmpD3 = realHeight * 0.025;
			left01ButtonsParam.topMargin = txtDes01.getBottom() + tmpD3.intValue();
			
			
			buttons03.setLayoutParams(buttons03Param);
			
			BtnCafeBazar03 = new Button(this);
			BtnCafeBazar03.setText("");
				
			tmpD = realHeight * 0.35;
			tmpD3 = realWidth * 0.45;
			
				
				
	   			BtnCafeBazar03.setWidth(tmpD3.intValue());
				BtnCafeBazar03.setHeight(tmpD.intValue());
				
				buttons03.addView(BtnCafeBazar03);
				
				BtnPlayStor03 = new Button(this);	
				BtnPlayStor03.setText("");
				

				
				BtnPlayStor03.setWidth(tmpD3.intValue());
				BtnPlayStor03.setHeight(tmpD.intValue());				
				
				buttons03.addView(BtnPlayStor03);
				
				
				BtnIntent03 = new Button(this);	
				BtnIntent03.setText("دانلود از اینجا");
				BtnIntent03.setTextColor(Color.parseColor("#ffffff"));
				
				tmpD2 = realHeight * 0.3;
					
				
				
				
				BtnIntent03.setWidth(tmpD3.intValue());
				BtnIntent03.setHeight(tmpD2.intValue());				
				
				buttons03.addView(BtnIntent03);
				
				
				
				BtnLink03 = new Button(this);	
				BtnLink03.setText("دانلود از اینجا");
				BtnLink03.setTextColor(Color.parseColor("#ffffff"));
				
					
						
				BtnLink03.setWidth(tmpD3.intValue());
				BtnLink03.setHeight(tmpD2.intValue());				
				
				buttons03.addView(BtnLink03);
				
				BtnCall03 = new Button(this);	
				BtnCall03.setText("با ما تماس بگیرید");
				BtnCall03.setTextColor(Color.parseColor("#ffffff"));
					
				tmpD = realHeight * 0.35;
				
				BtnCall03.setWidth(tmpD3.intValue());
				BtnCall03.setHeight(tmpD.intValue());				
				
				buttons03.addView(BtnCall03);

				BtnSms03 = new Button(this);	
				BtnSms03.setText("ارسال پیامک");
				BtnSms03.setTextColor(Color.parseColor("#ffffff"));
				
				BtnSms03.setWidth(tmpD3.intValue());
				BtnSms03.setHeight(tmpD.intValue());								
				
				buttons03.addView(BtnSms03);
				
			left03.addView(buttons03);	
			
		ghaleb03.addView	(left03);
		
		LinearLayout right03Container = new LinearLayout(this);
		right03Container.setOrientation(LinearLayout.VERTICAL);
		right03Container.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams right03ContainerParam = new LinearLayout.LayoutParams(
				0,
				LayoutParams.MATCH_PARENT, 0.5f);
		right03Container.setLayoutParams(right03ContainerParam);
		
			right03 = new RelativeLayout(this);
			android.widget.RelativeLayout.LayoutParams right03Param =
					new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		   
			
			right03.setLayoutParams(right03Param);
			
			// Two equal rows, each split into two equal columns; top-row images sit at the bottom
			// of their cells and bottom-row images at the top, and the left column's images hug
			// the right edge while the right column's hug the left, so the four gather around the
			// center.
			LinearLayout imgsld03 = new LinearLayout(this);
			imgsld03.setOrientation(LinearLayout.VERTICAL);
			android.widget.RelativeLayout.LayoutParams imgsld03param =
					new RelativeLayout.LayoutParams (android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			imgsld03.setLayoutParams(imgsld03param);
			
			LinearLayout imgsld03Row01 = new LinearLayout(this);
			imgsld03Row01.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams imgsld03Row01Param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f);
			imgsld03Row01.setLayoutParams(imgsld03Row01Param);
			
				LinearLayout col01 = new LinearLayout(this);
				col01.setOrientation(LinearLayout.VERTICAL);
				col01.setGravity(Gravity.BOTTOM);

				LinearLayout.LayoutParams col01Param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
				col01.setLayoutParams(col01Param);
				
					img01 = new ImageView(this);
					
					LinearLayout.LayoutParams img01Param =new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					
					img01Param.gravity = Gravity.RIGHT;
					// Gap of 5% of realWidth between each image and the grid's center lines, e.g.
					// 640 gives 32.
					tmpD = realWidth * 0.05;
					tmpD2 = tmpD;
					img01Param.rightMargin = tmpD.intValue();
					img01Param.bottomMargin = tmpD2.intValue();
					
					img01.setLayoutParams(img01Param);
				
				col01.addView(img01);
			
			imgsld03Row01.addView(col01);
				
				LinearLayout col02 = new LinearLayout(this);
				col02.setOrientation(LinearLayout.VERTICAL);
				col02.setGravity(Gravity.BOTTOM);

				LinearLayout.LayoutParams col02Param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
				col02.setLayoutParams(col02Param);
				
					img02 = new ImageView(this);
					LinearLayout.LayoutParams img02Param =new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					img02Param.gravity = Gravity.LEFT;
					img02Param.leftMargin = tmpD.intValue();				
					img02Param.bottomMargin = tmpD2.intValue();	
					img02.setLayoutParams(img02Param);
				
				col02.addView(img02);
			
			imgsld03Row01.addView(col02);
			
			imgsld03.addView(imgsld03Row01);
			
			LinearLayout imgsld03Row02 = new LinearLayout(this);
			imgsld03Row02.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams imgsld03Row02Param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f);
			imgsld03Row02.setLayoutParams(imgsld03Row02Param);
			

				LinearLayout col03 = new LinearLayout(this);
				col03.setOrientation(LinearLayout.VERTICAL);
				col03.setGravity(Gravity.TOP);

				LinearLayout.LayoutParams col03Param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
				col03.setLayoutParams(col03Param);
				
					img03 = new ImageView(this);
					
					LinearLayout.LayoutParams img03Param =new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					img03Param.gravity = Gravity.RIGHT;
					img03Param.rightMargin = tmpD.intValue();
					img03Param.topMargin = tmpD.intValue();
					
					img03.setLayoutParams(img03Param);
				
				col03.addView(img03);
				
			imgsld03Row02.addView(col03);	

				LinearLayout col04 = new LinearLayout(this);
				col04.setOrientation(LinearLayout.VERTICAL);
				col04.setGravity(Gravity.TOP);

				LinearLayout.LayoutParams col04Param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
				col04.setLayoutParams(col04Param);
				
					img04 = new ImageView(this);
					LinearLayout.LayoutParams img04Param =new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);					
					img04Param.gravity = Gravity.LEFT;
					img04Param.leftMargin = tmpD.intValue();
					img04Param.topMargin = tmpD.intValue();
					
					img04.setLayoutParams(img04Param);
				
				col04.addView(img04);
				
			imgsld03Row02.addView(col04);
			
			imgsld03.addView(imgsld03Row02);

				right03.addView(imgsld03);	
				
				btnClose03 = new Button(this);		
				btnClose03.setVisibility(View.VISIBLE);
						
				// btnClose03 is a square 20% of realWidth, unlike the height-based size of the
				// other two close buttons.
				tmpD = realWidth * 0.2;
				
				
				btnClose03.setWidth(tmpD.intValue());
				btnClose03.setHeight(tmpD.intValue());
					
						RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(tmpD.intValue(), tmpD.intValue());

						params3.addRule(RelativeLayout.ALIGN_PARENT_TOP, btnClose03.getId());
						params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, btnClose03.getId());								
											
				btnClose03.setLayoutParams(params3);
				right03.addView(btnClose03);
			
				right03Container.addView(right03);
			
		ghaleb03.addView	(right03Container);
		activity_main_win.addView(ghaleb03);		
		
		
		// Content is set only here, after onCreate's requestWindowFeature, as that call requires.
		setContentView(activity_main_win);
		
		// LoadBtnArt fills the art and LoadBtns then applies it; the end-card handlers call them
		// again later to refill anything that is null.
		LoadBtnArt();
		
		LoadBtns();
 }
}
