/*
 * Fetches a list of promoted apps from a remote JSON endpoint, keeps it in a static Vector shared
 * through the singleton, and fills caller-supplied views with one record at a time.
 * initiateJaldaRen or its callback variant must run first: it stores the Context that every other
 * method reads and starts DownloadAds. DownloadAds downloads the list, attaches an icon Bitmap to
 * each record and, when a listener is set, reports progress through it. showJaldaRen and
 * showRatingAds then pick the record after the one whose PID was last saved in SharedPreferences,
 * wrapping to the first, and bind its title, message, icon and a store page to the views.
 */
package com.jaldaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class JaldaRen {

	/**
	 * Created lazily by getInstance; this one instance holds the Context and listener for all
	 * callers.
	 */
	private static JaldaRen _instance = null;
	/**
	 * Shared by every caller; null until a download succeeds, and DownloadAds does not refill it
	 * while it holds any record.
	 */
	static Vector<JsonRecord> records=null;
	/**
	 * Set by downloadAndParseJSON once a response body has been read, even if parsing then failed;
	 * getAllRecords and the show methods require it.
	 */
	public static boolean isDownloaded = false;
	static String GETLIST_LINK = "http://ads.example/android/index.php?method=getListForAndroidMuslim2&appid=";
	String PREF_NAME = "JaldaRenName";
	String PREF_KEY = "JaldaRenKey";
	/**
	 * Prefix of the preference key holding the PID of the last record shown; the app's package
	 * name is appended both to this key and to the preferences file name.
	 */
	String PREF_LASTPID = "DialogAdslastPID";
	Context context;
	JaldaRenInterface adListener;

	/**
	 * Hold the record most recently bound; the click listeners read promoLink only when clicked,
	 * so a later show call changes where views bound earlier lead.
	 */
	private String promoAppName,promoMessage,promoLink;
	private Bitmap promoBitmap;

	private JaldaRen() {
	}

	public static  JaldaRen getInstance() {
		if (_instance == null) {
			_instance = new JaldaRen();
		}
		return _instance;
	}
	
	/**
	 * Must be called before any show method or network check, since those read context; the task
	 * is asynchronous, so records may still be null when this returns.
	 */
	public void initiateJaldaRen(Context con)
	{
		context=con;
		new DownloadAds().execute("");
	}
	
	/**
	 * Same as initiateJaldaRen but also keeps the listener DownloadAds notifies; that listener
	 * stays set for later initiate calls.
	 */
	public void initiateJaldaRenWithReadyCallback(Context con,JaldaRenInterface adsListener)
	{
		context=con;
		this.adListener = adsListener;
		new DownloadAds().execute("");
	}
	
	private class DownloadAds extends AsyncTask<String, JsonRecord, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try
			{
				// Downloads only when no records are held; otherwise the cached list is replayed
				// to the listener with no network use.
				if(records==null || records.size()<1)
				{
					if (haveNetworkConnection()) {
							records=downloadAndParseJSON();
					}
					// No network, or an empty or failed list: returns early, and the listener
					// hears nothing.
					if(records==null || records.size()<1)
						return null;
					else
					{
						// publishProgress with no values signals adsReady before any icon is
						// fetched, so the listener may read records whose Bitmap is still null.
						if(adListener!=null)
							publishProgress();
						
						// Icons are fetched one after another; each record is published once its
						// Bitmap is set, and a failed fetch leaves that Bitmap null.
						for(int i=0;i<records.size();i++)
						{
							String imgURL=records.get(i).getIconURL();
							Bitmap bmp=getBitmap(imgURL);
							records.get(i).setBmp(bmp);
							if (adListener != null) {
							publishProgress(records.get(i));
						}
						}
					}
				}
				else if(adListener!=null)
				{
					// Replay for a later caller: adsReady, then one imgDownloaded per cached
					// record with whatever Bitmap it already has.
					publishProgress();
					for(int i=0;i<records.size();i++)
						publishProgress(records.get(i));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return "Executed";
		}

		// The listener hears of the ads and each icon on the UI thread.
		@Override
		protected void onProgressUpdate(JsonRecord... values) {
			// An empty values array can only come from the argument-less publishProgress calls,
			// which mark the list as ready.
			if(values.length==0)
				adListener.adsReady();
			else
				adListener.imgDownloaded(values[0].getPackageName(), values[0].getBmp());
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
	
	/**
	 * Returns null until a download has finished, even when records is already set.
	 */
	public Vector<JsonRecord> getAllRecords(){
		if(getIsDownloaded())
			return records;
		return null;
	}
	public boolean getIsDownloaded(){
		return isDownloaded;
	}
	
	/**
	 * True if any network whose type name is WIFI or MOBILE reports itself connected; other types
	 * are ignored.
	 */
	public boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context.
        		getSystemService(Context.CONNECTIVITY_SERVICE);
        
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
	 * Posts to the list endpoint with this app's package name appended, reads the whole body as
	 * UTF-8 and builds a new Vector from its Data array; the result is also stored in the static
	 * records.
	 */
	public Vector<JsonRecord> downloadAndParseJSON(){
		   DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
		   try{
			    HttpPost httppost = new HttpPost(GETLIST_LINK+context.getPackageName());
			    httppost.setHeader("Content-type", "application/json");
			    InputStream inputStream = null;
			    String result = null;
			    HttpResponse response = httpclient.execute(httppost);           
			    HttpEntity entity = response.getEntity();

			    inputStream = entity.getContent();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			    StringBuilder sb = new StringBuilder();

			    String line = null;
			    while ((line = reader.readLine()) != null)
			    {
			        sb.append(line + "\n");
			    }
			    reader.close();
			    result = sb.toString();
			    
			    try{
		    	   JSONObject jObject = new JSONObject(result);
					// records is replaced before Data is read, so a body that parses but lacks
					// Data leaves an empty Vector, while a body that fails to parse leaves the old
					// value.
					records=new Vector<>();
					JSONArray jArray=(JSONArray)jObject.get("Data");
					// A row missing any of the five fields throws and ends the loop, keeping the
					// rows added before it.
					for(int i=0;i< jArray.length();i++)
					{
						JSONObject row = jArray.getJSONObject(i);  
						JsonRecord rec = new JsonRecord();
						rec.setPackageName(row.getString("Package_Name"));
						rec.setTitle(row.getString("Title"));
						rec.setMessage(row.getString("Message"));
						rec.setPID(row.getString("PID"));
						rec.setIconURL(row.getString("ImageUrl"));
						
						// Apps already installed on the device are left out of the list.
						if(!appInstalledOrNot(rec.getPackageName()))
							records.add(rec);
					}
		    	   
		       }catch(Exception e){e.printStackTrace();}
			    isDownloaded = true;
			    return records;
			    }catch(Exception e){
			        e.printStackTrace();
			        }
		   finally{
			    // Runs on every path, releasing the client's connections whether or not the
			    // request succeeded.
			    httpclient.getConnectionManager().shutdown();
		   }
		// Reached only when the request or the read failed; returns whatever records already held.
		return JaldaRen.records;
	}

	/*
	 * For app installed or not.
	 */
	private boolean appInstalledOrNot(String uri) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// becomes false.
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	
public void showJaldaRen(RelativeLayout adLayout,ImageView imgView,TextView appNameView,TextView appMessageView,ImageButton download)
{
	// Does nothing until a download has produced at least one record.
	if(isDownloaded==true && records!=null && !records.isEmpty())
	{
	String prefName = PREF_NAME + context.getPackageName();
	String lastPidKey = PREF_LASTPID + context.getPackageName();
	SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	String lastPID = prefs.getString(lastPidKey, null);
	// No PID saved yet, as on first use: show the first record.
	if(lastPID==null){
		showAppNotification(records.get(0),adLayout,imgView,appNameView,appMessageView,download);
		return;
	}	
	int i = 0;
	boolean found=false;
	// Rotation: with records whose PIDs are A, B, C, a saved B shows C, a saved C wraps to A, and
	// a saved PID no longer in the list shows A.
	for(i = 0; i < records.size(); i++){
		String pid = records.get(i).getPID();
		if(lastPID.equals(pid)){
			if(records.size()>i+1){
				showAppNotification(records.get(i+1),adLayout,imgView,appNameView,appMessageView,download);

			}
			else{
				showAppNotification(records.get(0),adLayout,imgView,appNameView,appMessageView,download);

			}
			found=true;
			break;
		}
	}
	if(found==false){
		showAppNotification(records.get(0),adLayout,imgView,appNameView,appMessageView,download);

	}
	}	
}

/**
 * Binds one record to the views and saves its PID through sendAdCount, so the next showJaldaRen
 * call moves on to the following record.
 */
private void showAppNotification(final JsonRecord rec, RelativeLayout adLayout, ImageView imgView, TextView appNameView, TextView appMessageView, ImageButton download) {
	try {
		promoAppName = rec.getTitle();
		promoMessage = rec.getMessage();
		// Opened by an ACTION_VIEW Intent on click; a failure to start it, as when nothing handles
		// the scheme, is caught and printed.
		promoLink = "market://details?id=" + rec.getPackageName();

		appNameView.setText(promoAppName);
		appMessageView.setText(promoMessage);
		sendAdCount(rec);
		adLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				try
				{
					context.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
							.parse(promoLink)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		download.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				try
				{
					context.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
							.parse(promoLink)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		// The icon is set only once DownloadAds has fetched it; otherwise the image view keeps
		// what it showed before.
		if(rec.getBmp()!=null)
			imgView.setImageBitmap(rec.getBmp());

	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Chooses a record by the same rotation as showJaldaRen, for a layout whose download control is a
 * plain Button.
 */
public void showRatingAds(RelativeLayout adLayout,ImageView imgView,TextView appNameView,TextView appMessageView,Button download)
{
	if(isDownloaded==true && records!=null && !records.isEmpty())
	{
	String prefName = PREF_NAME + context.getPackageName();
	String lastPidKey = PREF_LASTPID + context.getPackageName();
	SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	String lastPID = prefs.getString(lastPidKey, null);
	if(lastPID==null){
		showAppNotification(records.get(0),adLayout,imgView,appNameView,appMessageView,download);
		return;
	}	
	int i = 0;
	boolean found=false;
	for(i = 0; i < records.size(); i++){
		String pid = records.get(i).getPID();
		if(lastPID.equals(pid)){
			if(records.size()>i+1){
				showAppNotification(records.get(i+1),adLayout,imgView,appNameView,appMessageView,download);

			}
			else{
				showAppNotification(records.get(0),adLayout,imgView,appNameView,appMessageView,download);

			}
			found=true;
			break;
		}
	}
	if(found==false){
		showAppNotification(records.get(0),adLayout,imgView,appNameView,appMessageView,download);

	}
	}	
}

/**
 * This overload does not call sendAdCount, so the saved PID stays as it was and repeated
 * showRatingAds calls pick the same record.
 */
private void showAppNotification(final JsonRecord rec, RelativeLayout adLayout, ImageView imgView, TextView appNameView, TextView appMessageView, Button download)
{
	try {
		promoAppName = rec.getTitle();
		promoMessage = rec.getMessage();
		promoLink = "market://details?id=" + rec.getPackageName();
		if(promoAppName!=null)
		{
			// A name over 17 characters keeps 15 and gains two dots, 17 in all: a 20-character
			// title becomes its first 15 plus ... A message over 43 keeps 43 plus the dots, 45 in
			// all.
			if(promoAppName.length()>17){
				promoAppName = promoAppName.substring(0,15);
				promoAppName = promoAppName + "..";
			}
		}
		if(promoMessage!=null)
		{
			if(promoMessage.length()>43){
				promoMessage = promoMessage.substring(0,43);
				promoMessage = promoMessage + "..";
			}
		}
		
		appNameView.setText(promoAppName);
		appMessageView.setText(promoMessage);

		adLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				try
				{
					context.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
							.parse(promoLink)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		download.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				try
				{
					context.startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
							.parse(promoLink)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		if(rec.getBmp()!=null)
			imgView.setImageBitmap(rec.getBmp());
		
	} catch (Exception e) {
		e.printStackTrace();
	}


}

/**
 * Saves the record's PID under the per-package key; commit writes synchronously, so the next show
 * call already sees it.
 */
public void sendAdCount(JsonRecord rec){

	String prefName = PREF_NAME + context.getPackageName();
	String lastPidKey = PREF_LASTPID + context.getPackageName();
	SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
	prefsPrivateEditor.putString(lastPidKey, rec.getPID());
	prefsPrivateEditor.commit();
}

/**
 * Sends a GET to the link given as the first parameter, with 5-second connect and read timeouts,
 * opening the response stream without reading it; skipped when no network is connected.
 */
private class AdClickCount extends AsyncTask<String, Void, String> {
    
    @Override
    protected void onPreExecute() {
    }

	@Override
	protected String doInBackground(String... params) {
		if(haveNetworkConnection())
		{
		URL url = null;
		String  link = params[0];
		HttpURLConnection httpUrlConnection = null;
    	try {
    		url = new URL(link);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setReadTimeout(5000);
			httpUrlConnection.setConnectTimeout(5000);
			httpUrlConnection.connect();
			httpUrlConnection.getInputStream();
}
  catch(Exception e)
    
   {
		      e.printStackTrace();
   }
  finally
  {
	  if(httpUrlConnection!=null)
	  httpUrlConnection.disconnect();
		
  }
		}


    	return "Executed";
	}

    @Override
    protected void onProgressUpdate(Void... values) {
    	
    }

    @Override
    protected void onPostExecute(String result) {
        

    }				
}	

/**
 * Downloads an image and scales it to a square one sixth of the display width: on a display 1080
 * pixels wide the result is 180 by 180. A null source, the text null, or any failure gives null.
 */
public Bitmap getBitmap(String src)
{

	URL url = null;
HttpURLConnection httpUrlConnection = null;
Bitmap myBitmap=null;
try
{
// The text null is treated like a missing URL, so such a record simply gets no icon.
if(src!=null && src.equals("null")==false){
url = new URL(src);
httpUrlConnection = (HttpURLConnection) url.openConnection();
httpUrlConnection.setDoInput(true);
httpUrlConnection.connect();
InputStream input = httpUrlConnection.getInputStream();
Bitmap decoded = BitmapFactory.decodeStream(input);
WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
Display dm = wm.getDefaultDisplay();
int floatingXY = dm.getWidth()/6;
try
{
	if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
		{
			floatingXY =dm.getWidth()/6;
		}

}
catch(Exception e){e.printStackTrace();}
// The filter flag false selects unfiltered scaling; the source's aspect ratio is not kept.
myBitmap = Bitmap.createScaledBitmap(decoded, floatingXY, floatingXY,false);
}
} catch (Exception e) {
	e.printStackTrace();
}finally
{
	if(httpUrlConnection!=null)
	{
		httpUrlConnection.disconnect();
	}

}
	return myBitmap;
}

	/**
	 * Holds one list row plus the icon Bitmap that DownloadAds attaches later; as an inner class,
	 * each instance keeps a reference to the JaldaRen singleton.
	 */
	public class JsonRecord
	{
	    private String packageName,Title,message,PID,iconURL;
	    private Bitmap bmp=null;
	    public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	    public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}


		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getPID() {
			return PID;
		}

		public void setPID(String pID) {
			PID = pID;
		}

	

		public Bitmap getBmp() {
			return bmp;
		}

		public void setBmp(Bitmap bmp) {
			this.bmp = bmp;
		}

		public String getIconURL() {
			return iconURL;
		}

		public void setIconURL(String iconURL) {
			this.iconURL = iconURL;
		}
	}
}
