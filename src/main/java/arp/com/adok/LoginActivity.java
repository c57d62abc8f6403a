/*
 * Runs a sign-in and sign-up screen built entirely in code. A logo sits on a black background
 * above four stacked panels: a start menu, login, registration, and a second registration form
 * that also sends the existing player id. Each form panel holds an entry view and a code-entry
 * view in the same spot, and navigation is only a matter of flipping their visibility. Button
 * handlers make blocking HTTP GET calls through getResponseText, parse the JSON reply into the
 * static player fields of starter, and keep the server's confirmation code in CodeTaied. After a
 * successful login or registration the profile fields are written AESCrypt-encrypted with
 * starter.SecretKey under RootPath/ADoK/dt, and when the typed code matches CodeTaied it is
 * written to ac15.arp and the activity finishes. onCreate must run CreateUI before any visibility
 * change or listener wiring.
 */
package arp.com.adok;

import android.app.Activity;
import com.scottyab.aescrypt.AESCrypt;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field state is the whole navigation model: which rl_ panels are VISIBLE decides which form
 * is live, and both btnback and onBackPressed read those flags to pick the previous screen.
 */
public class LoginActivity extends Activity
{
	/**
	 * rl_login, rl_Register and rl_Register_Phone each parent one entry panel (rl_phoneNo*) and
	 * one code panel (rl_codeTaied*) at the same position, and the handlers show at most one of
	 * each pair at a time.
	 */
	RelativeLayout rl_main;
	RelativeLayout rl_login;
	RelativeLayout rl_phoneNo;
	RelativeLayout rl_codeTaied;
	RelativeLayout rl_Register;
	RelativeLayout rl_phoneNo_reg;
	RelativeLayout rl_codeTaied_reg;
	
	RelativeLayout rl_Register_Phone;
	RelativeLayout rl_phoneNo_Phone;
	RelativeLayout rl_codeTaied_Phone;
	
	
	/**
	 * Inputs are always read trimmed. A phone, when checked, needs at least 11 characters, and the
	 * two registration forms also need a name and either a phone or an email.
	 */
	EditText txtPhoneNo;
	EditText txtCodeTaied;
	EditText txtPhoneNo_Phone;
	EditText txtCodeTaied_Phone;
	EditText txtName_Phone;
	EditText txtEmail_Phone;
	
	EditText txtPhoneNo_reg;
	EditText txtCodeTaied_reg;
	EditText txtName_reg;
	EditText txtEmail_reg;
	
	/**
	 * btnGoToLogin, btnGoToRegister and btnCancel sit on rl_main; btnCancel is shown only when
	 * starter.CanSkipReg is set.
	 */
	Button btnGoToLogin;
	Button btnSendPhoneNo;
	Button btnCodeTaied;
	
	Button btnGoToRegister;
	Button btnSendPhoneNo_reg;
	Button btnCodeTaied_reg;
	Button btnSendPhoneNo_Phone;
	Button btnCodeTaied_Phone;
	Button btnReqCodeTaied_Phone;
	
	/**
	 * Re-request buttons on the code panels; together with btnReqCodeTaied_Phone they share one
	 * 60-second throttle through lastTime.
	 */
	Button btnReqCodeTaied;
	Button btnReqCodeTaied_reg;
	
	Button btnback;
	
   /**
    * Confirmation code from the latest parsed server reply (key cTaied). Every request that parses
    * replaces it, so only the newest code is accepted on this screen, and an empty value makes the
    * code buttons reject any entry.
    */
   String CodeTaied = "";
   ImageView adokLogoimg;
	Button btnCancel;
	/**
	 * Time in milliseconds of the last accepted re-request click; starting at 0 lets the first
	 * click through.
	 */
	long lastTime = 0;
	Bitmap adokLogoimgbit;
	
	/**
	 * Base directory for the encrypted player files, which go to RootPath/ADoK/dt.
	 */
	String RootPath ="";
	/**
	 * Resolves the storage root, builds the screen, picks the starting panel from
	 * starter.JustCodeTaied, then wires every button; all network work happens later inside the
	 * click listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Uses external storage when starter.CheckFileAccessPermission allows it, otherwise the
		// app's private files directory. This is decided once, before super.onCreate, and fixes
		// every path the handlers write to.
		if(starter.CheckFileAccessPermission(getApplicationContext()))
			RootPath = Environment.getExternalStorageDirectory().getPath(); 
			
		else
			RootPath =  getApplicationContext().getFilesDir().getPath();
		super.onCreate(savedInstanceState);
		
		// On API levels above FROYO this lifts the thread policy, so the blocking HTTP calls made
		// inside click listeners are allowed on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
		{
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
         .permitAll().build();
	        StrictMode.setThreadPolicy(policy);
		}		
		
		
		// height stays in pixels while width is divided by density; for example, 1080 px at
		// density 3 gives a width of 360.
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		float width = metrics.widthPixels / metrics.density;
		
		// starter.CreateFolders runs before the logo is looked up under starter.FolderPath below.
		starter.CreateFolders(this.getApplicationContext());
		
		RelativeLayout root = new RelativeLayout(this);
		root.setVisibility(View.VISIBLE);
		root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		root.setBackgroundColor(Color.BLACK);
		adokLogoimg = new ImageView(this);
		
		// The logo box is 60% of width, with height wi / 3.1411. A width of 360 gives wi 216 and
		// he about 68.77, which the layout params truncate to 216 by 68 and apply as pixels.
		Double wi = 0.6 * width;
		Double he = wi / 3.1411;
		
		
		RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(wi.intValue(), he.intValue());
		// For the same example, topMargin is (360 - 68.77) / 4 = 72 and leftMargin is 360 * 0.2 =
		// 72, both derived from the density-divided width.
		ivLp.topMargin = Double.valueOf((width - he)/4.0).intValue() ;
		ivLp.leftMargin = Double.valueOf(width * 0.2).intValue();
		
		adokLogoimg.setLayoutParams(ivLp);
		
		root.addView(adokLogoimg);
		// The logo image is cached as fls/close_btn under starter.FolderPath. It is decoded from
		// that file when present, and fetched with starter.DownloadImage when the file is missing
		// or cannot be opened.
		File logo = new File(starter.FolderPath + File.separator +"fls", "close_btn");
		if(logo.exists())
		{
			
			try 
			{
	    		adokLogoimgbit = BitmapFactory.decodeStream(new FileInputStream(logo));
	    		 
	    	} catch (FileNotFoundException e) 
	    	{
	    		adokLogoimgbit = starter.DownloadImage(getApplicationContext(), "http://gameserver.example/GamesData/ADok/Files/close_btn.png", starter.FolderPath + File.separator+ "fls", "close_btn"); 
	    	}
		}
		else
			adokLogoimgbit = starter.DownloadImage(getApplicationContext(), "http://gameserver.example/GamesData/ADok/Files/close_btn.png", starter.FolderPath + File.separator+ "fls", "close_btn"); 
		// A null bitmap from a failed decode or download leaves the ImageView without an image
		// instead of failing.
		if(adokLogoimgbit != null)
			adokLogoimg.setImageBitmap(adokLogoimgbit);
		
		
		// Rows are sized from the shorter screen side in pixels, and the panels start just below
		// the logo; with the example above, top is 72 + 68 = 140.
		CreateUI(root, Math.min(metrics.widthPixels, height), ivLp.topMargin + he.intValue());
		this.setContentView(root);
		
		
		// The dialog is shown and then dismissed within this same call, so it spans only the
		// synchronous setup below, not the network calls made later by the listeners.
		ProgressDialog dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage("در حال بارگذاری...");
		dialog.show();
		
		//main
		rl_main.setVisibility(View.VISIBLE);
		rl_login.setVisibility(View.INVISIBLE);
		rl_phoneNo.setVisibility(View.INVISIBLE);
		rl_codeTaied.setVisibility(View.INVISIBLE);
		rl_Register.setVisibility(View.INVISIBLE);
		rl_phoneNo_reg.setVisibility(View.INVISIBLE);
		rl_codeTaied_reg.setVisibility(View.INVISIBLE);
		
		rl_Register_Phone.setVisibility(View.INVISIBLE);
		rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
		rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
		
		
		btnGoToLogin.setVisibility(View.VISIBLE);
		btnGoToRegister.setVisibility(View.VISIBLE);
		if(starter.CanSkipReg)
			btnCancel.setVisibility(View.VISIBLE);
		else
			btnCancel.setVisibility(View.INVISIBLE);
		
		// The main menu has no screen to go back to, so the back button starts hidden.
		btnback.setVisibility(View.INVISIBLE);
		
		// With starter.JustCodeTaied set, the screen opens straight on the login code panel; back
		// from there leads to the login entry panel.
		if(starter.JustCodeTaied)
		{
			rl_main.setVisibility(View.INVISIBLE);
			rl_login.setVisibility(View.VISIBLE);
			rl_phoneNo.setVisibility(View.INVISIBLE);
			rl_codeTaied.setVisibility(View.VISIBLE);
			rl_Register.setVisibility(View.INVISIBLE);
			rl_phoneNo_reg.setVisibility(View.INVISIBLE);
			rl_codeTaied_reg.setVisibility(View.INVISIBLE);
			rl_Register_Phone.setVisibility(View.INVISIBLE);
			rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
			rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
			btnback.setVisibility(View.VISIBLE);
		}
		
		
		// Add a click listener to the button
		btnReqCodeTaied.setOnClickListener(new View.OnClickListener()
		{
			// Asks the server to send a new code for the player already held in starter; if the
			// reply parses, its cTaied replaces CodeTaied.
			public void onClick(View v)
			{
				long now = System.currentTimeMillis();
				// Throttle: a click within 60,000 ms of the last accepted one returns. With
				// lastTime at 100000, a click at 150000 is ignored and one at 160001 proceeds;
				// lastTime is shared with the other two re-request buttons.
				if(now - lastTime <= 60*1000)
					return;
				lastTime = System.currentTimeMillis();
				
				// Unlike the other two re-request handlers, this one resolves the host through
				// starter.GetServerName, and it also does so when starter.appId is the empty
				// literal.
				if(starter.ServerName == "" || starter.appId == "")
				{
				
					starter.GetServerName(getApplicationContext()); 
				}
				
				// The h parameter is starter.md5 of playerId followed by playerName; the text
				// fields go through Uri.encode, while pid is appended as it is.
				String hsh = starter.md5(starter.playerId + starter.playerName);
				 String url = "http://"+ starter.ServerName +"/GamesData/ADok/reqCode.php?pname="+ Uri.encode(starter.playerName) +"&pid="+ starter.playerId +"&phone="+ Uri.encode(starter.playerPhoneNo) +"&email="+ Uri.encode(starter.playerEmail) +"&h="+hsh+"";
				 
				 // getResponseText gives an empty string on a non-200 reply and the text null on
				 // an I/O failure. Both make the JSONObject constructor throw, so CodeTaied keeps
				 // its old value.
				 String responseBody = getResponseText(url);
				 JSONObject object;
				 try {
						object = new JSONObject(responseBody);
						
						CodeTaied =  object.getString("cTaied");
						
					} catch (JSONException e1) 
					{
						e1.printStackTrace();
					}
					
			}
		});
		
		// Add a click listener to the button
				btnReqCodeTaied_Phone.setOnClickListener(new View.OnClickListener()
				{
					// Same request as btnReqCodeTaied, but when starter.ServerName is the empty
					// literal it first asks the fixed lookup script for a JSON object whose Server
					// field becomes the host.
					public void onClick(View v)
					{
						long now = System.currentTimeMillis();
						if(now - lastTime <= 60*1000)
							return;
						lastTime = System.currentTimeMillis();
						
						if(starter.ServerName == "")
						{
						try
						{
							 String url = "http://www.gameserver.example/GamesData/ADok/getServer.php";
							 String responseBody = getResponseText(url);
							 JSONObject object = new JSONObject(responseBody);
							 // A lookup reply that does not parse is ignored, and ServerName keeps
							 // its previous value.
							 starter.ServerName = object.getString("Server");
						}  
						 catch (JSONException e) 
						 {
							
							
						 }
						}
				  String hsh = starter.md5(starter.playerId + starter.playerName);
				 String url = "http://"+ starter.ServerName +"/GamesData/ADok/reqCode.php?pname="+ Uri.encode(starter.playerName) +"&pid="+ starter.playerId +"&phone="+ Uri.encode(starter.playerPhoneNo) +"&email="+ Uri.encode(starter.playerEmail) +"&h="+hsh+"";
				 
				String responseBody = getResponseText(url);
				JSONObject object;
				try 
				{
					object = new JSONObject(responseBody);
					CodeTaied =  object.getString("cTaied");
					
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
					}
				});
				
				// Add a click listener to the button
				btnReqCodeTaied_reg.setOnClickListener(new View.OnClickListener()
				{
					// Registration-panel copy of the re-request handler; it shares lastTime and
					// CodeTaied with the other two.
					public void onClick(View v)
					{
						long now = System.currentTimeMillis();
						if(now - lastTime <= 60*1000)
							return;
						lastTime = System.currentTimeMillis();
						
						if(starter.ServerName == "")
						{
						try
						{
							 String url = "http://www.gameserver.example/GamesData/ADok/getServer.php";
							 String responseBody = getResponseText(url);
							 JSONObject object = new JSONObject(responseBody);
							 starter.ServerName = object.getString("Server");
						}  
						 catch (JSONException e) 
						 {
							
							
						 }
						}
				  String hsh = starter.md5(starter.playerId + starter.playerName);
				 String url = "http://"+ starter.ServerName +"/GamesData/ADok/reqCode.php?pname="+ Uri.encode(starter.playerName) +"&pid="+ starter.playerId +"&phone="+ Uri.encode(starter.playerPhoneNo) +"&email="+ Uri.encode(starter.playerEmail) +"&h="+hsh+"";
				 
				String responseBody = getResponseText(url);
				JSONObject object;
				try 
				{
					object = new JSONObject(responseBody);
					CodeTaied =  object.getString("cTaied");
					
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
					}
				});
		
		btnback.setOnClickListener(new View.OnClickListener()
		{
			// Steps back one screen. Any entry panel returns to the main menu and hides this
			// button, and a code panel returns to the entry panel of its own flow. onBackPressed
			// repeats the same mapping, so the two should change together.
			public void onClick(View v)
			{	
				if (rl_phoneNo.getVisibility() == View.VISIBLE || rl_phoneNo_Phone.getVisibility() == View.VISIBLE 
						|| rl_phoneNo_reg.getVisibility() == View.VISIBLE) 
				{
					rl_main.setVisibility(View.VISIBLE);
					rl_login.setVisibility(View.INVISIBLE);
					rl_phoneNo.setVisibility(View.INVISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
					btnback.setVisibility(View.INVISIBLE);
				}
				else if (rl_codeTaied.getVisibility() == View.VISIBLE)
				{
					rl_main.setVisibility(View.INVISIBLE);
					rl_login.setVisibility(View.VISIBLE);
					rl_phoneNo.setVisibility(View.VISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				}
				else if (rl_codeTaied_reg.getVisibility() == View.VISIBLE)
				{
					rl_main.setVisibility(View.INVISIBLE);
					rl_login.setVisibility(View.INVISIBLE);
					rl_phoneNo.setVisibility(View.INVISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.VISIBLE);
					rl_phoneNo_reg.setVisibility(View.VISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				}
				else if (rl_codeTaied_Phone.getVisibility() == View.VISIBLE)
				{
					rl_main.setVisibility(View.INVISIBLE);
					rl_login.setVisibility(View.INVISIBLE);
					rl_phoneNo.setVisibility(View.INVISIBLE);
					rl_codeTaied.setVisibility(View.INVISIBLE);
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.VISIBLE);
					rl_phoneNo_Phone.setVisibility(View.VISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		

		

		
		
		btnGoToLogin.setOnClickListener(new View.OnClickListener()
		{
			// Opens the login entry panel; btnSendPhoneNo reapplies the same layout on each click.
			public void onClick(View v)
			{
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.VISIBLE);
				rl_phoneNo.setVisibility(View.VISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
			}
		});
		

		
		
		
		btnCodeTaied.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Accepts only when a code has arrived (CodeTaied non-empty) and the trimmed entry
				// equals it exactly, since compareTo returns 0 only for identical strings. Before
				// any request succeeds, every entry is rejected.
				if(!CodeTaied.isEmpty() && txtCodeTaied.getText().toString().trim().compareTo(CodeTaied) == 0)
				{
					// The toast is shown before the file write, so it appears even when the write
					// below fails and the activity stays open.
					Toast.makeText(LoginActivity.this, "از ثبت نام شما متشکریم.", Toast.LENGTH_SHORT).show();
					//code added to file
					try
					{
						// The code is stored as the bytes of the string AESCrypt.encrypt returns
						// for starter.SecretKey. If the dt folder does not exist, FileOutputStream
						// throws and the exception is only printed.
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						File file = new File(path, "ac15.arp");
				    	FileOutputStream fos;
						fos = new FileOutputStream(file);
						byte[] data = AESCrypt.encrypt(starter.SecretKey,CodeTaied).getBytes();
						
				    	fos.write(data);
				        fos.close();
				        // finish() is reached only after the file is closed, so a failed write
				        // leaves the user on the code panel.
				        finish();
					} catch (IOException e)
					  {
						e.printStackTrace();
					  }
						catch (GeneralSecurityException e) 
							{
								e.printStackTrace();
							}
		        
				}
				else
				{
					Toast.makeText(LoginActivity.this, "کد وارد شده نا معتبر است", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		btnCodeTaied_reg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Registration-panel twin of btnCodeTaied, with the same match rule against
				// CodeTaied and the same ac15.arp write.
				if(!CodeTaied.isEmpty() && txtCodeTaied_reg.getText().toString().trim().compareTo(CodeTaied) == 0)
				{
					Toast.makeText(LoginActivity.this, "از ثبت نام شما متشکریم.", Toast.LENGTH_SHORT).show();
					//code added to file
					try 
					{
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						File file = new File(path, "ac15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,CodeTaied).getBytes();
						
				    	fos.write(data);
				        fos.close(); 
				        finish();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
		        
				}
				else
				{
					Toast.makeText(LoginActivity.this, "کد وارد شده نا معتبر است", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		btnCodeTaied_Phone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Twin for the phone-registration panel; all three code buttons write the same
				// file.
				if(!CodeTaied.isEmpty() && txtCodeTaied_Phone.getText().toString().trim().compareTo(CodeTaied) == 0)
				{
					Toast.makeText(LoginActivity.this, "از ثبت نام شما متشکریم.", Toast.LENGTH_SHORT).show();
					//code added to file
					try 
					{
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						File file = new File(path, "ac15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,CodeTaied).getBytes();
						
				    	fos.write(data);
				        fos.close(); 
				        finish();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
		        
				}
				else
				{
					Toast.makeText(LoginActivity.this, "کد وارد شده نا معتبر است", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		btnSendPhoneNo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The login entry panel is reapplied first, so it stays in front whatever the
				// checks below decide.
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.VISIBLE);
				rl_phoneNo.setVisibility(View.VISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
				
				// Validation and the server lookup share one chain. The lookup runs only when
				// ServerName is the empty literal and the trimmed phone has at least 11
				// characters, and the two checks below still run when ServerName is already set.
				// For example, 10 characters hits the length toast and returns, while 11 passes.
				if(starter.ServerName == "" &&  !txtPhoneNo.getText().toString().trim().isEmpty() && txtPhoneNo.getText().toString().trim().length() >= 11)
				{
					
				
				try
				{
					 String url = "http://www.gameserver.example/GamesData/ADok/getServer.php";
					 
					 String responseBody = getResponseText(url);
	
					 JSONObject object = new JSONObject(responseBody);
					 // A lookup reply that does not parse is ignored. ServerName then still equals
					 // the empty literal tested above, so the request block below is skipped and
					 // the click shows nothing new.
					 starter.ServerName = object.getString("Server");
				} 
				
				 catch (JSONException e) 
				 {
					
					
				 }
				
				
				}
				else if (txtPhoneNo.getText().toString().trim().isEmpty())
	               {
					Toast.makeText(LoginActivity.this, "شماره تماس را وارد کنید", Toast.LENGTH_SHORT).show();
					return;
				   }
				else if(txtPhoneNo.getText().toString().trim().length() < 11)
	                {
					Toast.makeText(LoginActivity.this, "شماره تماس وارد شده صحیح نمی باشد", Toast.LENGTH_SHORT).show();
					return;
				   }
				
				if (starter.ServerName != "")
	                {
				// starter.md5 of imei + brand + model forms the h parameter. Brand and model are
				// lower-cased with the English locale, so the value does not depend on the device
				// language.
				String imei = starter.GetDeviceId(getApplicationContext());
				String BRAND = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
				String MODEL = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
				String hsh = starter.md5(imei + BRAND + MODEL);
						
			    String url = "http://"+ starter.ServerName +"/GamesData/ADok/LoginUser.php?imei="+imei+"&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL) + "&phoneno="+  Uri.encode(txtPhoneNo.getText().toString().trim()) +"&h="+hsh+"";
				
				// The reply must hold pid, plname, plemail, plphone and cTaied. A missing key
				// throws at that getString and returns, leaving the starter fields assigned before
				// it already replaced and the entry panel showing.
				String responseBody = getResponseText(url);

				JSONObject object;
				try 
				{
					object = new JSONObject(responseBody);
					starter.playerId = object.getString("pid");
					starter.playerName = object.getString("plname");
					starter.playerEmail = object.getString("plemail");
					starter.playerPhoneNo = object.getString("plphone");
					CodeTaied =  object.getString("cTaied");
					
				} 
				catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				// In this login flow a plphone containing -1 is the failure signal, whereas the
				// registration flows test the pid.
				if(!starter.playerPhoneNo.contains("-1"))
				{
					rl_main.setVisibility(View.INVISIBLE);
					rl_login.setVisibility(View.VISIBLE);
					rl_phoneNo.setVisibility(View.INVISIBLE);
					rl_codeTaied.setVisibility(View.VISIBLE);
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

					// Each field goes to its own file in RootPath/ADoK/dt and is encrypted
					// separately; one failing write is printed and the rest still run.
					try
					{
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						File file = new File(path, "pid15.arp");
				    	FileOutputStream fos  = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId).getBytes();						
				    	fos.write(data);
				        fos.close();
					} catch (IOException e) 
					  {
						e.printStackTrace();
					  }
						catch (GeneralSecurityException e) 
							{
								e.printStackTrace();
							}				
					try 
					{
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						File file = new File(path, "nm15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerName).getBytes();
				    	
				       fos.write(data);
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					
					try 
					{
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						File file = new File(path, "em15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerEmail).getBytes();
				    	
				       fos.write(data);
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					
					try 
					{
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						File file = new File(path, "ph15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerPhoneNo).getBytes();						
				    	fos.write(data);
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					
					
					try 
					{
						String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
						// md15.arp holds the four fields joined with no separator, in the order
						// id, name, phone, email. For example, pid 7, name N, phone 09120000000
						// and email e@x give 7N09120000000e@x before encryption.
						File file = new File(path, "md15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail).getBytes();
						
				    	fos.write(data);       
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					// Runs after the files are written, so the share-code request uses the pid
					// just stored in starter.
					GetShareCode();
				}
				else
				{
					// On failure the entry panel stays up with its send button shown.
					btnSendPhoneNo.setVisibility(View.VISIBLE);
				}
	                }
			}
		});
		
		btnSendPhoneNo_reg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				// Registration entry panel reapplied first, as in the login flow.
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.VISIBLE);
				rl_phoneNo_reg.setVisibility(View.VISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
				
				// The lookup needs a phone of at least 11 characters and a name. The checks after
				// it let an empty phone through when an email is given: phone empty, email e@x and
				// name N pass all four tests and are sent with an empty phoneno.
				if(starter.ServerName == "" &&  !txtPhoneNo_reg.getText().toString().trim().isEmpty() && txtPhoneNo_reg.getText().toString().trim().length() >= 11 && !txtName_reg.getText().toString().trim().isEmpty())
				{
				
				try
				{
					 String url = "http://www.gameserver.example/GamesData/ADok/getServer.php";
					 
					 String responseBody = getResponseText(url);
	
					 JSONObject object = new JSONObject(responseBody);
					 starter.ServerName = object.getString("Server");
				} 
				
				 catch (JSONException e) 
				 {
					
					
				 }
				}
				else if (txtPhoneNo_reg.getText().toString().trim().isEmpty() && txtEmail_reg.getText().toString().trim().isEmpty())
	               {
					Toast.makeText(LoginActivity.this, "شماره تماس یا ایمیل را وارد کنید", Toast.LENGTH_SHORT).show();
					return;
				   }
				else if(!txtPhoneNo_reg.getText().toString().trim().isEmpty() && txtPhoneNo_reg.getText().toString().trim().length() < 11)
	                {
					Toast.makeText(LoginActivity.this, "شماره تماس وارد شده صحیح نمی باشد", Toast.LENGTH_SHORT).show();
					return;
				   }
				else if (txtName_reg.getText().toString().trim().isEmpty())
				{
					Toast.makeText(LoginActivity.this, "لطفا نام خود را وارد کنید", Toast.LENGTH_SHORT).show();	
					return;
				}
				
				if (starter.ServerName != "")
                {
			String imei = starter.GetDeviceId(getApplicationContext());
			String BRAND = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
			String MODEL = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);	
			String hsh = starter.md5(imei + BRAND + MODEL);
			
			// The typed values go into starter before the request, and the reply's values
			// overwrite them if it parses.
			starter.playerName = txtName_reg.getText().toString().trim();
			starter.playerEmail = txtEmail_reg.getText().toString().trim();
			starter.playerPhoneNo = txtPhoneNo_reg.getText().toString().trim();
						
			String url = "http://"+ starter.ServerName +"/GamesData/ADok/AddUser.php?imei="+imei+"&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL) + "&phoneno="+  Uri.encode(txtPhoneNo_reg.getText().toString().trim()) +"&email="+  Uri.encode(txtEmail_reg.getText().toString().trim()) +"&Name="+  Uri.encode(txtName_reg.getText().toString().trim()) +"&h="+hsh+"";
			
			// As in login, a missing reply key returns with the starter fields assigned so far
			// already replaced.
			String responseBody = getResponseText(url);

			JSONObject object;
			try {
				object = new JSONObject(responseBody);
				starter.playerId = object.getString("pid");
				starter.playerName = object.getString("plname");
				starter.playerEmail = object.getString("plemail");
				starter.playerPhoneNo = object.getString("plphone");
				CodeTaied =  object.getString("cTaied");
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			// Success is judged by the pid not containing -1; otherwise a cTaied containing -2
			// adds an extra toast before the send button is shown again.
			if(!starter.playerId.contains("-1"))
			{
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.VISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.VISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);

				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "pid15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId).getBytes();
			    	
			       fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "nm15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerName).getBytes();						
			    	fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "em15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerEmail).getBytes();						
			    	fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "ph15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerPhoneNo).getBytes();						
			    	fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "md15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail).getBytes();
					
			    	fos.write(data);       
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				GetShareCode();
			}
			else
			{
				if (CodeTaied.contains("-2"))
				{
					Toast.makeText(LoginActivity.this, "شماره وارد شده تکراری است.", Toast.LENGTH_SHORT).show();
				}
				btnSendPhoneNo_reg.setVisibility(View.VISIBLE);
			}
                }
			}
		});
		
		btnSendPhoneNo_Phone.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
				// Phone-registration flow: same checks and panel handling as registration, but it
				// sends the current starter.playerId along with the typed fields to the update
				// script.
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.VISIBLE);
				rl_phoneNo_Phone.setVisibility(View.VISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
				
				if(starter.ServerName == "" &&  !txtPhoneNo_Phone.getText().toString().trim().isEmpty() && txtPhoneNo_Phone.getText().toString().trim().length() >= 11 && !txtName_Phone.getText().toString().trim().isEmpty())
				{
				
				try
				{
					 String url = "http://www.gameserver.example/GamesData/ADok/getServer.php";
					 
					 String responseBody = getResponseText(url);
	
					 JSONObject object = new JSONObject(responseBody);
					 starter.ServerName = object.getString("Server");
				} 
				
				 catch (JSONException e) 
				 {
					
					
				 }
				}
				else if (txtPhoneNo_Phone.getText().toString().trim().isEmpty() && txtEmail_Phone.getText().toString().trim().isEmpty())
               {
				Toast.makeText(LoginActivity.this, "شماره تماس را وارد کنید", Toast.LENGTH_SHORT).show();
				return;
			   }
			else if(!txtPhoneNo_Phone.getText().toString().trim().isEmpty() && txtPhoneNo_Phone.getText().toString().trim().length() < 11)
                {
				Toast.makeText(LoginActivity.this, "شماره تماس وارد شده صحیح نمی باشد", Toast.LENGTH_SHORT).show();
				return;
			   }
			else if (txtName_Phone.getText().toString().trim().isEmpty())
			{
				Toast.makeText(LoginActivity.this, "لطفا نام خود را وارد کنید", Toast.LENGTH_SHORT).show();	
				return;
			}
				
				if (starter.ServerName != "")
                {
			String imei = starter.GetDeviceId(getApplicationContext());
			String BRAND = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
			String MODEL = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);	
			String hsh = starter.md5(imei + BRAND + MODEL);
			
			starter.playerName = txtName_Phone.getText().toString().trim();
			starter.playerEmail = txtEmail_Phone.getText().toString().trim();
			starter.playerPhoneNo = txtPhoneNo_Phone.getText().toString().trim();
						
			// playerId is taken from starter as it stood before this click; btnGoToRegister routes
			// here when that id is empty or contains -1.
			String url = "http://"+ starter.ServerName +"/GamesData/ADok/updateUser.php?imei="+imei+"&BRAND=" + Uri.encode(BRAND) + "&MODEL=" + Uri.encode(MODEL) + "&playerId="+  starter.playerId +"&phoneno="+  Uri.encode(txtPhoneNo_Phone.getText().toString().trim()) +"&email="+  Uri.encode(txtEmail_Phone.getText().toString().trim()) +"&Name="+  Uri.encode(txtName_Phone.getText().toString().trim()) +"&h="+hsh+"";
			
			String responseBody = getResponseText(url);

			JSONObject object;
			try {
				object = new JSONObject(responseBody);
				starter.playerId = object.getString("pid");
				starter.playerName = object.getString("plname");
				starter.playerEmail = object.getString("plemail");
				starter.playerPhoneNo = object.getString("plphone");
				CodeTaied =  object.getString("cTaied");
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			// Same pid test, profile file writes and share-code request as the registration flow,
			// but the code panel shown is rl_codeTaied_Phone.
			if(!starter.playerId.contains("-1"))
			{
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.VISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.VISIBLE);

				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "pid15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId).getBytes();
			    	
			       fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "nm15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerName).getBytes();						
			    	fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "em15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerEmail).getBytes();						
			    	fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "ph15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerPhoneNo).getBytes();						
			    	fos.write(data);
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				
				
				try 
				{
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					File file = new File(path, "md15.arp");
			    	FileOutputStream fos = new FileOutputStream(file);
			    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail).getBytes();
					
			    	fos.write(data);       
			        fos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch (GeneralSecurityException e) 
				{
					e.printStackTrace();
				}
				GetShareCode();
			}
			else
			{
				if (CodeTaied.contains("-2"))
				{
					Toast.makeText(LoginActivity.this, "شماره وارد شده تکراری است.", Toast.LENGTH_SHORT).show();
				}
				btnSendPhoneNo_Phone.setVisibility(View.VISIBLE);
				
			}
                }
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Skip path: registers the device with none for phone, email and name, stores what
				// comes back, and ends with finish() whether or not the reply parsed.
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				
				String imei = starter.GetDeviceId(getApplicationContext());
				String BRAND = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
				String MODEL = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);	
					String hsh = starter.md5(imei + BRAND + MODEL);
				// Uses starter.ServerName directly, without the lookup the other handlers perform,
				// so it depends on a host already resolved.
				String url = "http://"+ starter.ServerName +"/GamesData/ADok/AddUser.php?imei="+imei+"&BRAND="+Uri.encode(BRAND)+"&MODEL="+Uri.encode(MODEL)+"&phoneno=none&email=none&Name=none&h="+hsh+"";
				
				String responseBody = getResponseText(url);
				// Set after the request but before parsing. If the reply does not parse, playerId
				// stays none and the file block below is skipped.
				starter.playerId = "none";

				JSONObject object;
				try 
				{
					object = new JSONObject(responseBody);
					starter.playerId = object.getString("pid");
					starter.playerName = object.getString("plname");
					starter.playerEmail = object.getString("plemail");
					starter.playerPhoneNo = object.getString("plphone");
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				if(!starter.playerId.contains("none"))
				{
					// Writes the same profile files as the other flows plus ac15.arp, with no
					// code-panel step in between.
					String path = RootPath + File.separator + "ADoK" + File.separator + "dt";
					try 
					{
						File file = new File(path, "pid15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId).getBytes();
				    	
				       fos.write(data);
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
				
					try 
					{
						File file = new File(path, "nm15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerName).getBytes();						
				    	fos.write(data);
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					
					
					try 
					{
						File file = new File(path, "em15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerEmail).getBytes();						
				    	fos.write(data);
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					
					try 
					{
						File file = new File(path, "ph15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerPhoneNo).getBytes();						
				    	fos.write(data);
				        fos.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					
					try 
					{
						File file = new File(path, "ac15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
				    	// The stored code is the fixed value 11111, not one from the server, and
				    	// CodeTaied is overwritten with it.
				    	CodeTaied = "11111";
				    	byte[] data = AESCrypt.encrypt(starter.SecretKey,CodeTaied).getBytes();						
				    	fos.write(data);
				        fos.close();
				        // finish() only asks the activity to close and execution continues, so
				        // md15.arp and GetShareCode still run and the later finish() calls repeat
				        // the request.
				        finish();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					
					
					try 
					{
						File file = new File(path, "md15.arp");
				    	FileOutputStream fos = new FileOutputStream(file);
						byte[] data = AESCrypt.encrypt(starter.SecretKey,starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail).getBytes();
						
				    	fos.write(data);       
				        fos.close();
				        finish();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}catch (GeneralSecurityException e) 
					{
						e.printStackTrace();
					}
					GetShareCode();
				}				
				finish();
			}
		});
		
		btnGoToRegister.setOnClickListener(new View.OnClickListener()
		{
			// An empty playerId or one containing -1 opens the phone-registration form, which
			// sends the id to the update script; any other id opens the plain registration form.
			public void onClick(View v)
			{
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
				if (starter.playerId == "" || starter.playerId.contains("-1"))
				{
					rl_Register.setVisibility(View.INVISIBLE);
					rl_phoneNo_reg.setVisibility(View.INVISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					
					rl_Register_Phone.setVisibility(View.VISIBLE);
					rl_phoneNo_Phone.setVisibility(View.VISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				}
				else
				{
					rl_Register.setVisibility(View.VISIBLE);
					rl_phoneNo_reg.setVisibility(View.VISIBLE);
					rl_codeTaied_reg.setVisibility(View.INVISIBLE);
					
					rl_Register_Phone.setVisibility(View.INVISIBLE);
					rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
					rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
		
		
		
		dialog.dismiss();
	}
		
	/**
	 * Builds the panels, fields and buttons that onCreate, its listeners and onBackPressed use, in
	 * code as MainWin.CreateUI does. Under the logo: the main panel, then the login, registration and
	 * phone-registration panels, each holding its phone panel and its code panel in the same place;
	 * the back button at the bottom. Rows are fractions of size (the shorter screen side, in pixels).
	 */
	void CreateUI(RelativeLayout root, int size, int top)
	{
		// btnGoToLogin, btnGoToRegister and btnCancel take rows 0 to 2. Every top-level panel
		// starts at top, the logo's bottom edge.
		rl_main = AddPanel(root, top);
		btnGoToLogin = AddButton(rl_main, 0, size, "ورود");
		btnGoToRegister = AddButton(rl_main, 1, size, "ثبت نام");
		btnCancel = AddButton(rl_main, 2, size, "بعدا");
		
		rl_login = AddPanel(root, top);
		// Entry and code sub-panels are added with top 0 inside their parent, so they overlap
		// exactly and only visibility separates them.
		rl_phoneNo = AddPanel(rl_login, 0);
		txtPhoneNo = AddField(rl_phoneNo, 0, size, "شماره تماس", InputType.TYPE_CLASS_PHONE);
		btnSendPhoneNo = AddButton(rl_phoneNo, 1, size, "ارسال کد");
		rl_codeTaied = AddPanel(rl_login, 0);
		txtCodeTaied = AddField(rl_codeTaied, 0, size, "کد تایید", InputType.TYPE_CLASS_NUMBER);
		btnCodeTaied = AddButton(rl_codeTaied, 1, size, "تایید");
		btnReqCodeTaied = AddButton(rl_codeTaied, 2, size, "ارسال دوباره کد");
		
		rl_Register = AddPanel(root, top);
		rl_phoneNo_reg = AddPanel(rl_Register, 0);
		txtPhoneNo_reg = AddField(rl_phoneNo_reg, 0, size, "شماره تماس", InputType.TYPE_CLASS_PHONE);
		txtName_reg = AddField(rl_phoneNo_reg, 1, size, "نام", InputType.TYPE_CLASS_TEXT);
		// Email fields combine the email variation with the text class, because a variation flag
		// alone does not select a keyboard class.
		txtEmail_reg = AddField(rl_phoneNo_reg, 2, size, "ایمیل", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		// Row 3 places btnSendPhoneNo_reg below the three fields.
		btnSendPhoneNo_reg = AddButton(rl_phoneNo_reg, 3, size, "ثبت نام");
		rl_codeTaied_reg = AddPanel(rl_Register, 0);
		txtCodeTaied_reg = AddField(rl_codeTaied_reg, 0, size, "کد تایید", InputType.TYPE_CLASS_NUMBER);
		btnCodeTaied_reg = AddButton(rl_codeTaied_reg, 1, size, "تایید");
		btnReqCodeTaied_reg = AddButton(rl_codeTaied_reg, 2, size, "ارسال دوباره کد");
		
		rl_Register_Phone = AddPanel(root, top);
		rl_phoneNo_Phone = AddPanel(rl_Register_Phone, 0);
		txtPhoneNo_Phone = AddField(rl_phoneNo_Phone, 0, size, "شماره تماس", InputType.TYPE_CLASS_PHONE);
		txtName_Phone = AddField(rl_phoneNo_Phone, 1, size, "نام", InputType.TYPE_CLASS_TEXT);
		txtEmail_Phone = AddField(rl_phoneNo_Phone, 2, size, "ایمیل", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		btnSendPhoneNo_Phone = AddButton(rl_phoneNo_Phone, 3, size, "ثبت نام");
		rl_codeTaied_Phone = AddPanel(rl_Register_Phone, 0);
		txtCodeTaied_Phone = AddField(rl_codeTaied_Phone, 0, size, "کد تایید", InputType.TYPE_CLASS_NUMBER);
		btnCodeTaied_Phone = AddButton(rl_codeTaied_Phone, 1, size, "تایید");
		btnReqCodeTaied_Phone = AddButton(rl_codeTaied_Phone, 2, size, "ارسال دوباره کد");
		
		// Added to root at row 0, then pinned to the bottom edge by ALIGN_PARENT_BOTTOM; its
		// topMargin is 0, so the rule alone decides its place.
		btnback = AddButton(root, 0, size, "بازگشت");
		((RelativeLayout.LayoutParams) btnback.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}
	
	/**
	 * Creates a full-size RelativeLayout attached to parent and shifted down by top pixels;
	 * callers keep the returned panel to toggle its visibility.
	 */
	RelativeLayout AddPanel(RelativeLayout parent, int top)
	{
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParam.topMargin = top;
		rl.setLayoutParams(rlParam);
		parent.addView(rl);
		return rl;
	}
	
	/**
	 * Creates a button in the given row of parent using RowParam, so its size and offset scale
	 * with size.
	 */
	Button AddButton(RelativeLayout parent, int row, int size, String text)
	{
		Button btn = new Button(this);
		btn.setText(text);
		btn.setLayoutParams(RowParam(row, size));
		parent.addView(btn);
		return btn;
	}
	
	/**
	 * Creates a centred text input in a row, with white text, a gray hint and the given InputType
	 * flags.
	 */
	EditText AddField(RelativeLayout parent, int row, int size, String hint, int inputType)
	{
		EditText txt = new EditText(this);
		txt.setHint(hint);
		txt.setInputType(inputType);
		txt.setTextColor(Color.WHITE);
		txt.setHintTextColor(Color.GRAY);
		txt.setGravity(Gravity.CENTER);
		txt.setLayoutParams(RowParam(row, size));
		parent.addView(txt);
		return txt;
	}
	
	// row n of a panel: 0.6 of size wide, 0.14 high, rows 0.16 apart, centred
	RelativeLayout.LayoutParams RowParam(int row, int size)
	{
		// For size 1080 this gives width 648, height 151 (from 151.2) and row 2 at top 345 (from
		// 345.6); intValue truncates each value.
		Double wi = 0.6 * size, he = 0.14 * size, top = 0.16 * size * row;
		RelativeLayout.LayoutParams rowParam = new RelativeLayout.LayoutParams(wi.intValue(), he.intValue());
		rowParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rowParam.topMargin = top.intValue();
		return rowParam;
	}
	
	   /**
	    * Performs a blocking GET and returns the body lines joined without newlines. A non-200
	    * status gives an empty string and an IOException gives the text null, and callers feed
	    * either one to JSONObject, which then throws JSONException.
	    */
	   public static String getResponseText(String url)
	   {
		   // Only spaces are escaped here; callers run user text through Uri.encode before
		   // building the URL.
		   String encodedUrl = url.replace(" ", "%20");
		   
		   // Both branches run the same request; the first also relaxes StrictMode so a call from
		   // the main thread is allowed.
		   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
		   {
		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		                .permitAll().build();
		        StrictMode.setThreadPolicy(policy);
		        
			
		    
			    try {
			      StringBuilder sb = new StringBuilder();
			       HttpURLConnection c = (HttpURLConnection)new URL(encodedUrl).openConnection();
			       // getResponseCode performs the connection, and the body is read only for status
			       // 200.
			       if(c.getResponseCode()==HttpURLConnection.HTTP_OK)
			       {
				       // readLine strips line terminators, so a multi-line reply is joined into
				       // one line; JSON does not need whitespace between its tokens.
				       BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()),8192);
				       String line = null;
				       while((line = in.readLine())!=null)
				       {
				         sb.append(line);
				       }
				       in.close();
			       }
			       
			      return sb.toString();
			      
			    } catch (IOException e) 
			    {
			    	return "null";
			    }
			    
		   }
		   
		   
		   else
		   {
			    try 
			    {
				      StringBuilder sb = new StringBuilder();
				       HttpURLConnection c = (HttpURLConnection)new URL(encodedUrl).openConnection();
				       if(c.getResponseCode()==HttpURLConnection.HTTP_OK)
				       {
					       BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()),8192);
					       String line = null;
					       while((line = in.readLine())!=null)
					       {
					         sb.append(line);
					       }
					       in.close();
				       }
				       
				      return sb.toString();
				      
				    } catch (IOException e) 
				    {
				    	return "null";
				    }
		   }		  
	  }
	   /**
	    * Mirrors the btnback handler and also re-shows btnback on the code panels.
	    * super.onBackPressed is never called, so the system back key never closes this activity,
	    * and on the main panel it does nothing.
	    */
	   @Override
	  public void onBackPressed() 
	  {
		  if (rl_phoneNo.getVisibility() == View.VISIBLE || rl_phoneNo_Phone.getVisibility() == View.VISIBLE
				  	|| rl_phoneNo_reg.getVisibility() == View.VISIBLE) 
		  {
			rl_main.setVisibility(View.VISIBLE);
			rl_login.setVisibility(View.INVISIBLE);
			rl_phoneNo.setVisibility(View.INVISIBLE);
			rl_codeTaied.setVisibility(View.INVISIBLE);
			rl_Register.setVisibility(View.INVISIBLE);
			rl_phoneNo_reg.setVisibility(View.INVISIBLE);
			rl_codeTaied_reg.setVisibility(View.INVISIBLE);
			
			rl_Register_Phone.setVisibility(View.INVISIBLE);
			rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
			rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
			
			btnback.setVisibility(View.INVISIBLE);
		  }
		  else if (rl_codeTaied.getVisibility() == View.VISIBLE)
			{
				
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.VISIBLE);
				rl_phoneNo.setVisibility(View.VISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
			}
		  else if (rl_codeTaied_reg.getVisibility() == View.VISIBLE)
			{
			  rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.VISIBLE);
				rl_phoneNo_reg.setVisibility(View.VISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.INVISIBLE);
				rl_phoneNo_Phone.setVisibility(View.INVISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
			}
		  else if (rl_codeTaied_Phone.getVisibility() == View.VISIBLE)
			{
				rl_main.setVisibility(View.INVISIBLE);
				rl_login.setVisibility(View.INVISIBLE);
				rl_phoneNo.setVisibility(View.INVISIBLE);
				rl_codeTaied.setVisibility(View.INVISIBLE);
				rl_Register.setVisibility(View.INVISIBLE);
				rl_phoneNo_reg.setVisibility(View.INVISIBLE);
				rl_codeTaied_reg.setVisibility(View.INVISIBLE);
				rl_Register_Phone.setVisibility(View.VISIBLE);
				rl_phoneNo_Phone.setVisibility(View.VISIBLE);
				rl_codeTaied_Phone.setVisibility(View.INVISIBLE);
				btnback.setVisibility(View.VISIBLE);
			}
	  }
	    /**
	     * Same registration-with-none request as the btnCancel handler. It stores the fields
	     * through starter.writeFile in starter.FolderPathDt and writes CodeTaied as it stands
	     * instead of a fixed code. It ends with finish() and does not call GetShareCode.
	     */
	    public void CancelEvent()
	    {
		  String imei = starter.GetDeviceId(getApplicationContext());
			String BRAND = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
			String MODEL = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);	
				String hsh = starter.md5(imei + BRAND + MODEL);
		  String url = "http://"+ starter.ServerName +"/GamesData/ADok/AddUser.php?imei="+imei+"&BRAND="+Uri.encode(BRAND)+"&MODEL="+Uri.encode(MODEL)+"&phoneno=none&email=none&Name=none&h="+hsh+"";
			
		  String responseBody = getResponseText(url);
		  starter.playerId = "none";

		   JSONObject object;
		   try {
				object = new JSONObject(responseBody);
				starter.playerId = object.getString("pid");
				starter.playerName = object.getString("plname");
				starter.playerEmail = object.getString("plemail");
				starter.playerPhoneNo = object.getString("plphone");
				
			} 
		   catch (JSONException e) 
		   {
				e.printStackTrace();
			}
			
			if(!starter.playerId.contains("none"))
			{
				 starter.writeFile(starter.FolderPathDt, "pid15.arp", starter.playerId);
				 starter.writeFile(starter.FolderPathDt, "nm15.arp", starter.playerName);
				 starter.writeFile(starter.FolderPathDt, "em15.arp", starter.playerEmail);
				 starter.writeFile(starter.FolderPathDt, "ph15.arp", starter.playerPhoneNo);
				 starter.writeFile(starter.FolderPathDt, "ac15.arp", CodeTaied);
					
					
					// md15.arp gets the same unseparated id, name, phone, email concatenation as
					// in the other flows.
					starter.writeFile(starter.FolderPathDt, "md15.arp", starter.playerId + starter.playerName + starter.playerPhoneNo + starter.playerEmail);
					
			}
			finish();
		  
	    }
	    
	    /**
	     * Fills starter.ShareCode from sh15.arp in starter.FolderPathMe and asks the server only
	     * when that file yields an empty string. A reply without shareCode leaves ShareCode at the
	     * value read, which is then written back, so an empty cache makes the next call ask again.
	     */
	    void GetShareCode()
	    {
	    	starter.ShareCode = starter.readFile(starter.FolderPathMe, "sh15.arp");
	    	if(starter.ShareCode.compareTo("") == 0)
			{
	    		// h is starter.md5 of Identifier, apiKey and playerId concatenated in that order.
	    		String hsh = starter.md5(starter.Identifier + starter.apiKey + starter.playerId);
		    	String BRAND = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
				String MODEL = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
				
				// The operator names from TelephonyManager and the version strings are inserted as
				// read; the replace below turns their spaces into %20, and getResponseText repeats
				// that step.
				TelephonyManager tel = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
				String networkOperatorName = tel.getNetworkOperatorName();
				String simOperatorName = tel.getSimOperatorName();
				String releaseVersion = android.os.Build.VERSION.RELEASE.toString();
				String codeName = android.os.Build.VERSION.CODENAME.toString();
				String sdk = String.valueOf(android.os.Build.VERSION.SDK_INT);
				
				String url = "http://"+ starter.ServerName +"/GamesData/ADok/addToUserApp.php?pkgName="+ starter.Identifier +"&playerId="+ starter.playerId +"&apiKey="+ starter.apiKey +"&NetworkOperatorName="+ networkOperatorName +"&DeviceSoftwareVersion="+ releaseVersion +"&codeName="+ codeName +"&sdkver="+ sdk +"&SimOperatorName="+ simOperatorName +"&brand="+ Uri.encode(BRAND) +"&model="+ Uri.encode(MODEL) +"&h="+ hsh +"";
				url = url.replace(" ", "%20");
				
				String responseBody = getResponseText(url);

				try 
				{
					JSONObject object = new JSONObject(responseBody);
					starter.ShareCode  = object.getString("shareCode");
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				
				starter.writeFile(starter.FolderPathMe, "sh15.arp", starter.ShareCode);
			}   
	    }
      
}
