/*
 * Loads one of several bundled HTML keyboard pages into a WebView, chosen by screen size class and
 * orientation, and shows a progress dialog until the page finishes loading. The clear button edits
 * the page directly. The SMS, mail and share buttons ask the page to hand its textarea value back
 * through the HTMLOUT bridge. The bridge stores the text in MESSAGE_POST and posts the matching
 * launcher to the UI thread through handler. Share opens MyDialog, which calls back into
 * shareWith. Ads start during onCreate, and the back key shows a rating dialog.
 */
package com.ralvovel.arabickeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.jaldaren.AdDialog;
import com.jaldaren.JaldaRen;
import com.jaldaren.JaldaRen.JsonRecord;
import com.jaldaren.JaldaRenInterface;
import com.jaldaren.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Hosts the keyboard page in a WebView. The clear, SMS, mail and share buttons act on that page's
 * textarea through JavaScript.
 */
public class Home extends Activity implements View.OnClickListener, ShareInterface, JaldaRenInterface{
	Button clear;
	Button sms;
	Button mail;
	Button share;
	Button moreApps;
	/**
	 * Built when the activity is constructed, on the UI thread, so runnables posted from the
	 * JavaScript bridge run on the UI thread.
	 */
	Handler handler=new Handler();
	WebView wv;
	String userText="";
	/**
	 * Text that launchSMS, launchMail and shareToApp send. It is written by processHTML on a
	 * WebView thread and by shareWith.
	 */
	private String MESSAGE_POST="";
	private InterstitialAd interstitial;
	  /**
	   * Created at the end of onCreate and cancelled by onPageFinished or onStop, whichever comes
	   * first.
	   */
	  private ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
		             WindowManager.LayoutParams.FLAG_FULLSCREEN);    
		setContentView(R.layout.main);
		clear=findViewById(R.id.clear);
		clear.setOnClickListener(this);
		sms=findViewById(R.id.sms);
		sms.setOnClickListener(this);
		mail=findViewById(R.id.mail);
		mail.setOnClickListener(this);
		share=findViewById(R.id.share);
		share.setOnClickListener(this);
		moreApps=findViewById(R.id.moreApps);
		moreApps.setOnClickListener(this);
		wv=findViewById(R.id.translatewebview);
		wv.setEnabled(true);
		WebSettings s=wv.getSettings();
		s.setJavaScriptEnabled(true);
		s.setLoadsImagesAutomatically(true);		    	    
		wv.getSettings().setJavaScriptEnabled(true);
	    // Page JavaScript reaches this object as window.HTMLOUT. The SMS, mail and share clicks call
	    // processHTML through that name, so a rename must change both places.
	    wv.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
	    // The size class comes from the masked screenLayout bits and the orientation from config.
	    // For example, a LARGE screen in portrait loads Arabic_large_portrait.html, and NORMAL or
	    // undefined sizes fall through to the last branch. An undefined orientation takes each
	    // else branch, which is portrait for xlarge and landscape for large.
	    Configuration config=getResources().getConfiguration();
	    try
	    {
		    if ((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_XLARGE)
		    {
				if(config.orientation==Configuration.ORIENTATION_LANDSCAPE)
				  {
					wv.loadUrl("file:///android_asset/Arabic_tablet.html");				
				}
				else
				{
					wv.loadUrl("file:///android_asset/Arabic_tablet_portrait.html");				
				}
		    }   
		    else if ((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_LARGE)
		    {
				if(config.orientation==Configuration.ORIENTATION_PORTRAIT)
				  {
					wv.loadUrl("file:///android_asset/Arabic_large_portrait.html");				
				}
				else
				{
					wv.loadUrl("file:///android_asset/Arabic_large_land.html");				
				}
		    }   
		    else if ((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_SMALL)
		    {
		    	if(config.orientation==Configuration.ORIENTATION_LANDSCAPE)
				  {
					wv.loadUrl("file:///android_asset/Arabic_small_land.html");				
				}
				else
				{
					wv.loadUrl("file:///android_asset/Arabic_small.html");				
				}
		    }   
		    else
		    {
		    	if(config.orientation==Configuration.ORIENTATION_LANDSCAPE)
				  {
		    		wv.loadUrl("file:///android_asset/Arabic_land.html");				
			    }
		    	else
		    	{
		    		wv.loadUrl("file:///android_asset/Arabic.html");				
			    }
		    }
	    }
	    catch(Exception e)
	    {
	    	// Any failure while picking a page falls back to the default phone portrait page.
	    	wv.loadUrl("file:///android_asset/Arabic.html");				
	    }
	    wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The check makes repeated finish callbacks harmless once the dialog is gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
    			// The page is a local asset, so it loads offline. The toast only warns, per its
    			// text, that translating needs a connection.
    			if(!haveNetworkConnection())
    			{
    				Toast.makeText(Home.this,"Internet Connection Required to Translate", Toast.LENGTH_LONG).show();         	        			 
    			}
            }
        });    	
		try {
			
			// Errors are only logged, so a failure in ad setup never stops the keyboard page from
			// loading.
			initialiseAds(this);
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
    progressDialog = new ProgressDialog(this);
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage("loading webview...");
    progressDialog.show();
	}
	@Override
	 public void onStop() {
	        super.onStop();
	        // Cancelling here keeps the dialog from outliving the visible activity if the page has
	        // not finished.
	        if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.cancel();
	        }
	    }
	@Override
	public void onClick(View v) {
	if(v==clear)
	{
		// Clear writes to the textarea directly, and nothing comes back into Java.
		wv.loadUrl("javascript:document.getElementById(\"transliterateTextarea\").value=\"\";");
	}
	if(v==mail)
	{  
        try
        	{
	            // The page sends the text back to processHTML. Code 2 means mail, code 1 means
	            // SMS and code 3 means share.
	            wv.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById(\"transliterateTextarea\").value,2);"); 
        	}
         catch(Exception e)
         {
        	 e.printStackTrace();
         }
	}
	if(v==sms)
	{
        try
    	{
        	wv.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById(\"transliterateTextarea\").value,1);");
    	}
     catch(Exception e)
     {
    	 e.printStackTrace();
     }
	}
	if(v==share)
	{
		wv.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById(\"transliterateTextarea\").value,3);");
	}
	if(v==moreApps)
	{
		// A null result means JaldaRen has no records yet, for example when it was never started
		// because the device was offline.
		Vector<JsonRecord> records=JaldaRen.getInstance().getAllRecords();
		if(records==null)
		{
			displayAlert("More apps are not available yet. Please try again later.");
			return;
		}
		// Each row is one record. Tapping a row opens the store listing through a market URI built
		// from that record's package name.
		final SmartWallAdapter adapter=new SmartWallAdapter(this, records);
		new AlertDialog.Builder(this).setTitle(R.string.more_apps).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adapter.getItem(which).getPackageName())));
			}
		}).show();
	}
	}
	private void displayAlert(String msg)
	{
		try
		{
		// The OK listener does nothing itself. The dialog button dismisses the alert.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
		return;
		} }); 
		alertDialog.show();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	}
	/**
	 * MESSAGE_POST must already be set by processHTML, which posts this call after storing the
	 * text, or by shareWith.
	 */
	public void launchSMS()
	{
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.putExtra("sms_body", MESSAGE_POST);
startActivity(sendIntent);
}
	/**
	 * Like launchSMS, this reads MESSAGE_POST, so the text must be stored first. The subject is
	 * the app name, and a chooser lets the user pick the mail app.
	 */
	public void launchMail()
	{
		Intent emailIntent  = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.app_name));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, MESSAGE_POST);
        startActivity(Intent.createChooser(emailIntent, "Send a mail ..."));	
        
	}
	/**
	 * SMS and mail go through launchSMS and launchMail. Facebook and Twitter get the text
	 * from their own apps, when installed.
	 */
	@Override
	public void shareWith(int which, String message)
	{
		MESSAGE_POST=message;
		// These codes differ from processHTML's: here 1 is Facebook, 2 Twitter, 3 SMS and 4 mail.
		// Any other value only stores the message.
		if(which==1)
			shareToApp("com.facebook.katana", "Facebook");
		if(which==2)
			shareToApp("com.twitter.android", "Twitter");
		if(which==3)
			launchSMS();
		if(which==4)
			launchMail();
	}
	/**
	 * Pinning the intent with setPackage makes startActivity throw ActivityNotFoundException when
	 * that app is absent, and the catch turns this into a toast.
	 */
	private void shareToApp(String packageName, String appName)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, MESSAGE_POST);
		shareIntent.setPackage(packageName);
		try
		{
			startActivity(shareIntent);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, appName + " is not installed", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Called on the UI thread once the house ads have arrived.
	 */
	@Override
	public void adsReady()
	{
		new AdDialog(Home.this).show();
	}
	@Override
	public void imgDownloaded(String pkgName, Bitmap bmp)
	{
	}
	/**
	 * Calls Configuration.isLayoutSizeAtLeast reflectively with XLARGE on API 11 and later. It
	 * returns false on older versions or if the reflective call fails.
	 */
	private boolean isTabletDevice() {
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        // test screen size through reflection
	        Configuration con = getResources().getConfiguration();
	        try {
	            Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
	            Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);

	           return r;
	        } catch (Exception x) {
	        	x.printStackTrace();
	        }
	    }
	    return false;
	}
	/**
	 * House ads are requested only if a connection exists at this moment. The banner and
	 * interstitial check connectivity on a background thread, then switch to the UI thread,
	 * because views must be touched there.
	 */
	public void initialiseAds(Context context)
	{
		try
		{
			 
			 if(haveNetworkConnection())
			 {	 JaldaRen.getInstance().initiateJaldaRenWithReadyCallback(Home.this, Home.this);
			 }
			} catch (Exception e) {
				e.printStackTrace();
			}
 		Runnable r=new Runnable() {
			
			@Override
			public void run() {
		 		try
		 		{
		 			if(haveNetworkConnection())
					Home.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
			 				final AdView admob=findViewById(R.id.adView);
			 				AdRequest adRequest=new AdRequest.Builder().build();
		 					admob.loadAd(adRequest);
		 					admob.setVisibility(View.VISIBLE);
		 				    
		 					// The interstitial is shown as soon as it loads, on top of the
		 					// keyboard.
		 					final AdListener listener = new AdListener() {
		 					  @Override
		 					  public void onAdLoaded() {
		 					    interstitial.show();
		 					  }

		 					};
		 					
		 					// Initiate interstitial ad.
		 					interstitial = new InterstitialAd(Home.this);
		 					AdRequest adRequestInt=new AdRequest.Builder().build();
		 					interstitial.setAdUnitId(getString(R.string.admobInterstitialId));
		 					interstitial.loadAd(adRequestInt);
		 					interstitial.setAdListener(listener);
							
						}
					});

		 		}
		 		catch(Exception e)
		 		{
		 			e.printStackTrace();
		 		}
			}
		};
		Thread proc=new Thread(r);
		proc.start();
 	}
	@Override
	 public void onBackPressed() {
		try {
			RatingDialog rd=new RatingDialog(this);
			rd.show();

        } catch (Exception ex) {
            ex.printStackTrace();
              }

    }

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE (ignoring case) reports
	 * connected. For example, with only a connected ETHERNET entry, both flags stay false and the
	 * result is false.
	 */
	private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}
	/**
	 * processHTML runs on a WebView thread, not the UI thread. It stores the text, then posts
	 * intent launches through handler. Code 3 opens the share dialog with the text.
	 */
	class MyJavaScriptInterface
    {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(final String html,final int i)
        {
        	// Both fields are set before posting, so the posted launcher reads the new text. Code
        	// 3 passes html straight to MyDialog, and codes other than 1 to 3 only store the text.
        	userText	=	html;
            	MESSAGE_POST=userText;
            	if(i==1)
            	{
            	handler.post(new Runnable(){

					@Override
					public void run() {
    	                launchSMS();
					}});
            	}
            	if(i==2)
            	{
            	handler.post(new Runnable(){

					@Override
					public void run() {
	                launchMail();
					}});
            	}
            	if(i==3)
            	{
            	handler.post(new Runnable(){

					@Override
					public void run() {
	                new MyDialog(Home.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar, html, Home.this).show();
					}});
            	}
        }
    }
}
