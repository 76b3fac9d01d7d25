/*
 * Serves as the app's home screen, where a reader picks where to start reading by surah, juz or
 * page number and is then sent to a reader activity chosen by the stored page-type preference.
 * onCreate wires the views, starts a background update check, schedules either the first-run
 * feature panel or a one-time changes popup, and builds the three lists through RefreshLists. The
 * search box calls RefreshLists again on every edit. Selections reach the reader activities
 * through fields of the shared GlobalClass application object and a LastReadingPage preference,
 * not through intent extras. Closing the feature panel leads into the notification-permission
 * prompt, and Back closes the blurred options overlay before it offers the exit dialog.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.twotoasters.jazzylistview.JazzyListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class SurehaActivity extends Activity{

	/**
	 * Symbolic surah titles, loaded in onCreate from Utility.GetSymbolicSurahNameFull and indexed
	 * the same way as surahNames and Surah_3D.
	 */
	public String[] surehaSymbolic=null;
	private String[] surahNames;
	
	/**
	 * Scratch lists that RefreshLists fills with the matching entries while a search is active.
	 * The two string lists are emptied again right after the adapter copies them into arrays.
	 */
	public ArrayList<String> surehaSymbolicList = new ArrayList<String>();
	public ArrayList<String> surahNamesList = new ArrayList<String>();
	/**
	 * One flag per surah, zero-based, set by Make3D. A true entry shows a 3D label in the row and
	 * sends a tap through Show3DPopup instead of straight to the reader.
	 */
	boolean Surah_3D[] = new boolean[114];
	public ArrayList<Boolean> Surah_3DList = new ArrayList<Boolean>();
	/**
	 * Maps each row of a filtered surah list to its zero-based surah index. It is cleared on every
	 * RefreshLists, so an empty list is read as "no filter, row equals index". When a search
	 * matches nothing the list is also empty, and that stays consistent because the adapter then
	 * has no rows.
	 */
	public ArrayList<Integer> SurehaPositionList = new ArrayList<Integer>();
	
	private JazzyListView jazzySurahListView,jazzyJozhaListView,jazzyPageListView;
	protected String txtSearch;

	/**
	 * mMenu is the first-run feature panel and frameMenuAppBg is the blurred options overlay.
	 * onBackPressed reads the overlay's visibility, so onCreate must assign it before Back can be
	 * handled.
	 */
	FrameLayout mMenu ;
	FrameLayout frameMenuAppBg ;
	/**
	 * Effect ids passed to JazzyListView.setTransitionEffect for the surah, juz and page lists, in
	 * that order.
	 */
	private int surahEffect=1;
	private int jozhaEffect=9;
	private int pageEffect=13;
	private Context context;
	private CharSequence mTitle;
	ImageView imSurah,imkhavas;
	
	 GlobalClass globalVariable;
	 private AlarmManager alarmMgr;
	 private PendingIntent alarmIntent; 
	 /**
	  * Row labels for the juz and page lists. Every RefreshLists rebuilds them, and index 0 of
	  * each is a header row.
	  */
	 public String [] jozha=null;
	 public String [] pageha=null;
	 /**
	  * Both values go into the form body of the update check. market_phrase keeps this default
	  * unless the background thread finds another marker in Utility.market.
	  */
	 private String CurrentAppNum="6";
	 private String market_phrase="zr";
	 /**
	  * Tags the notification permission request so onRequestPermissionsResult can recognise its
	  * answer.
	  */
	 final int PERMISSION_REQUEST_CODE = 112;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView, or the framework throws.
		// The fullscreen flag hides the status bar for this screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_sureha);

		Utility.fixPaddingAndroid15( getWindow(), findViewById(android.R.id.content));

		// Everything from here to the end of onCreate runs inside one try. An exception at any
		// step therefore skips the rest of the setup, including later listeners and the lists, and
		// is only printed.
		try {
			// Assigned before SetMainMenu runs, because that method reads this field for the
			// version name and the telephony service.
			context = this.getApplicationContext();

			Utility.karbar.Calculate_Days_Left_Offline(context);

			// commit writes synchronously, so the orientation preference is stored before any
			// reader activity can be started from this screen.
			PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
					.edit().putBoolean("is_portrait", true )
					.commit();
			TodayAyah.AlarmRegister(context);
			Utility.CreateNotificationChannel(this);
			
			
			// Fills Surah_3D before RefreshLists builds the surah rows that read it.
			Make3D();

			
			// The feature panel starts hidden. DelayForShowLastChanges fades it in on first run,
			// and its OK button fades it out again.
			mMenu = (FrameLayout) findViewById(R.id.popup_element_app_features);
			mMenu.setVisibility(View.GONE);




			// The update check runs off the UI thread because Android rejects network calls on the
			// main thread. The half-second sleep lets the screen finish starting first. Any
			// failure, from no connection to a non-numeric reply, lands in the catch below and is
			// only printed.
			Thread thread = new Thread() {
				public void run() {
					try {
						sleep(500);
						if (Utility.isNetworkAvailable(getApplicationContext())) {


							// Each check is a separate if. When Utility.market holds several
							// markers, the last matching check wins; with no match, the default
							// phrase stays.
							if (Utility.market.contains("bazaar")) {
								market_phrase = "bz";
							}
							if (Utility.market.contains("myket")) {
								market_phrase = "mk";
							}
							if (Utility.market.contains("zarrin")) {
								market_phrase = "zr";
							}

							// Builds a form-encoded body of two key=value pairs joined by &.
							// setDoOutput(true) makes the connection send it as a POST.
							String data = URLEncoder.encode("market_phrase", "UTF-8") + "=" + URLEncoder.encode(market_phrase, "UTF-8");
							data += "&" + URLEncoder.encode("app_num", "UTF-8") + "=" + URLEncoder.encode(CurrentAppNum, "UTF-8");


							// Send data
							URL url = new URL("https://updates.example/notifyServer/checkUpdate.php");
							HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
							conn.setDoOutput(true);
							OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
							wr.write(data);
							wr.flush();
							wr.close();


							// Get the server response
							BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							StringBuilder sb = new StringBuilder();
							String line = null;
							int LatestVersion = 0;
							String serverVersion = "";


							// Read server response
							while ((line = reader.readLine()) != null) {
								// Append server response in string

								sb.append(line + "\n");
							}

							serverVersion = sb.toString();
							reader.close();
							conn.disconnect();

							// Strips the newlines that the read loop appended, so a reply such as
							// "57\n" parses as 57. A non-numeric reply makes Integer.valueOf throw
							// NumberFormatException, which the outer catch absorbs.
							serverVersion = serverVersion.replaceAll("\n", "");
							LatestVersion = Integer.valueOf(serverVersion);

							PackageManager manager = getPackageManager();
							PackageInfo info = null;
							try {
								info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
							} catch (PackageManager.NameNotFoundException e) {

								e.printStackTrace();
							}


							// The popup appears only when the package info was found and the
							// server number is strictly greater than the installed versionCode; an
							// equal or lower number does nothing. It is posted with runOnUiThread
							// because views may only be touched on the main thread.
							if (info != null) {
								if (LatestVersion > info.versionCode) {

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ShowUpdatePopup();
										}
									});


								}
							}


						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
			

		// Wires the side-menu items. It depends on the context field assigned above.
		SetMainMenu();
		
		// This typeface is shared by the feature panel's labels and the search box.
		final Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/"+Utility.font_matn_farsi);
		Typeface.createFromAsset(getAssets(), "fonts/mitra.ttf");
		
		
		final TextView tvFeatureTitle	=(TextView) findViewById(R.id.tvFeatureTitle);
		final TextView tvFeatureDetails	=(TextView) findViewById(R.id.tvFeatureDetails);
		final TextView tvSearchBtn	=(TextView) findViewById(R.id.tvSearchTitle);
		final TextView tvMafatihTitle	=(TextView) findViewById(R.id.tvMafatihTitle);
		final TextView tvSettingsTitle	=(TextView) findViewById(R.id.tvSettingsTitle);
		final TextView tvOptions	=(TextView) findViewById(R.id.tvOptionsTitle);
		final TextView tvHelp	=(TextView) findViewById(R.id.tvHelpTitle);

		final Button okDone =(Button) findViewById(R.id.buttonOK);
		
		tvFeatureTitle	.setTypeface(tf);
		tvFeatureDetails	.setTypeface(tf);
		tvSearchBtn	.setTypeface(tf);
		tvMafatihTitle	.setTypeface(tf);
		tvSettingsTitle	.setTypeface(tf);
		tvOptions	.setTypeface(tf);
		tvHelp	.setTypeface(tf);
		okDone	.setTypeface(tf);
		
		// Closing the feature panel goes through fadeOutAnimation, which also runs
		// CheckPermissionForNotifs. The notification prompt therefore follows the first-run panel.
		okDone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fadeOutAnimation(mMenu);
				
				
			}
		});
		final	LinearLayout menuItemSearch =(LinearLayout) findViewById(R.id.frameSearch);
		// Returning true on ACTION_DOWN claims the gesture, so this view also receives the
		// ACTION_UP where the navigation happens. Other actions return false and are left to the
		// framework.
		menuItemSearch.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				switch (event.getAction())
				{
			        case MotionEvent.ACTION_DOWN:
			        {
			        	tvSearchBtn.setTextColor(Color.YELLOW);
			        	
			                                 return true;
			        }
			        case MotionEvent.ACTION_UP:
			        {
			        	
			        	tvSearchBtn.setTextColor(Color.WHITE);
			        	Intent myintent = new Intent(getApplicationContext(), SearchActivity.class);
		            	startActivity(myintent);
			            
			                                  return true;
			        }
			        

	      
			}
				return false;
			}
		});
		
		final LinearLayout menuItemMafatih =(LinearLayout) findViewById(R.id.frameMafatih);
		menuItemMafatih.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				switch (event.getAction())
				{
			        case MotionEvent.ACTION_DOWN:
			        {
			        	// This item colours the other way round from the other panel items: white
			        	// while pressed, yellow after release.
			        	tvMafatihTitle.setTextColor(Color.WHITE);
			        	
			                                 return true;
			        }
			        case MotionEvent.ACTION_UP:
			        {
			        	
			        	tvMafatihTitle.setTextColor(Color.YELLOW);
			        	// Opens the separate app if it is installed. Otherwise the else-if chain
			        	// below picks a store or web page from the Utility.market markers and, in
			        	// some branches, from the version name. The first branch that matches
			        	// decides, and when none matches the tap opens nothing.
			        	Intent myintent = getPackageManager().getLaunchIntentForPackage("com.example.mafatih"); 
		            	if (myintent != null) 
		            	{ 
		            		startActivity(myintent);
		            	}
		            	else
		            	{
			            
		            		
	            			if(Utility.market.contains("bazaar"))
		            		{
			            		
			            			myintent = new Intent(Intent.ACTION_VIEW); 
			            			try { 
			            			myintent.setData(Uri.parse("bazaar://details?id=com.example.mafatih")); 
			            			startActivity(myintent);
			            			} catch (Exception e) { 

			            			Intent intent = new Intent(Intent.ACTION_VIEW);
			            			intent.setData(Uri.parse("https://cafebazaar.ir/app/?id=com.example.mafatih"));
			            			startActivity(intent);
			            			} 
			            		}
		            			else
		            				if(Utility.market.contains("zarrinpal"))
			            			{
		            					// Inside this branch the version name picks the link: a
		            					// name containing e or E takes the first address,
		            					// otherwise one containing g or G takes the second.
		            					String linkURL="";
		            					if(Utility.Get_Version_Name(context).contains("e")|| Utility.Get_Version_Name(context).contains("E"))
		            					{
			            					linkURL="https://eitaa.com/joinchat/example-mafatih";
		            					}
		            					else
		            					{
		            						if(Utility.Get_Version_Name(context).contains("g")|| Utility.Get_Version_Name(context).contains("G"))
			            					{
				            					linkURL="https://play.google.com/store/apps/details?id=com.example.mafatih";
			            					}
		            					}
		            					
		            					Intent intent = new Intent(Intent.ACTION_VIEW);
		    	            			// --******link (web)
		            					
		            					intent.setData(Uri.parse(linkURL  ));
		    							
			            				
			            				startActivity(intent);

			            			}
		            			
		            			else
		            			if(Utility.market.contains("myket"))
			            		{
		    	            			 myintent = new Intent(Intent.ACTION_VIEW);
			            				 // for myket:
		    							myintent.setData(Uri.parse("market://details?id=com.example.mafatih"));
			            				startActivity(myintent);
			            			

			            		}
			            		
			            		
		            			else
				            	if(Utility.Get_Version_Name(context).contains("e")|| Utility.Get_Version_Name(context).contains("E"))
		            			{
		            				myintent = new Intent(Intent.ACTION_VIEW);
			            			// --******link (web)
									myintent.setData(Uri.parse("https://eitaa.com/joinchat/example-mafatih"  ));
									startActivity(myintent);
			            			
			            		}
		            			else
		            			{
			            			
		            				if(Utility.market.contains("play"))
		            				{
			            				myintent = new Intent(Intent.ACTION_VIEW);
										myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.mafatih"  ));
										startActivity(myintent);
			            			}
		            			}
		            	}
		            	
			            	
		            	
			            
			                                  return true;
			        }
			        

	      
			}
				return false;
			}
		});
		
		

		final LinearLayout menuItemSettings =(LinearLayout) findViewById(R.id.frameSettings);
		menuItemSettings.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				switch (event.getAction())
				{
			        case MotionEvent.ACTION_DOWN:
			        {
			        	tvSettingsTitle.setTextColor(Color.YELLOW);
			        	
			                                 return true;
			        }
			        case MotionEvent.ACTION_UP:
			        {
			        	
			        	tvSettingsTitle.setTextColor(Color.WHITE);
			        	Intent myintent = new Intent(getApplicationContext(), SettingsActivity.class);
		            	startActivity(myintent);
			            
			                                  return true;
			        }
			        

	      
			}
				return false;
			}
		});
		

		frameMenuAppBg =(FrameLayout) findViewById(R.id.frameAppMenuBg);
		
		// An empty click listener still makes the overlay clickable, so taps on it are consumed
		// instead of reaching the views underneath.
		frameMenuAppBg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		final FrameLayout mcontainer =(FrameLayout) findViewById(R.id.mcontainer);
		final LinearLayout menuItemOptions =(LinearLayout) findViewById(R.id.frameOptions);
		menuItemOptions.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				switch (event.getAction())
				{
			        case MotionEvent.ACTION_DOWN:
			        {
			        	tvOptions.setTextColor(Color.YELLOW);
			        	
			                                 return true;
			        }
			        case MotionEvent.ACTION_UP:
			        {
			        	
			        	tvOptions.setTextColor(Color.WHITE);
			        	 // Snapshots mcontainer, blurs it and sets it as the overlay's background
			        	 // before fading the overlay in. The options therefore appear over a
			        	 // frosted copy of the current screen.
			        	 frameMenuAppBg.setBackground(
			 					new BitmapDrawable(getResources(), blur(SurehaActivity.this,captureScreenShot(mcontainer)))
			 				);
			        	
			        	
			        	fadeAnimation(frameMenuAppBg);
			            
			                                  return true;
			        }
			        

	      
			}
				return false;
			}
		});
		
		

		final LinearLayout menuItemHelp =(LinearLayout) findViewById(R.id.frameHelp);
		menuItemHelp.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				switch (event.getAction())
				{
			        case MotionEvent.ACTION_DOWN:
			        {
			        	tvHelp.setTextColor(Color.YELLOW);
			        	
			                                 return true;
			        }
			        case MotionEvent.ACTION_UP:
			        {
			        	
			        	tvHelp.setTextColor(Color.WHITE);
	            		 
	            		 Intent myintent = new Intent(getApplicationContext(), Karbar_QHoda_Profile.class);
	 	            	startActivity(myintent);


			            
			                                  return true;
			        }
			        

	      
			}
				return false;
			}
		});
		
		// Shows the first-run panel or the changes popup about a second after start, once onCreate
		// has returned and the window can host popups.
		DelayForShowLastChanges delayForShowLastChanges= new DelayForShowLastChanges();
		delayForShowLastChanges.execute("");

		
		
		surehaSymbolic = new String[114];
		 // The cast succeeds only when GlobalClass is the application class. Its fields carry the
		 // chosen page, surah and juz to the reader activities.
		 globalVariable = (GlobalClass) getApplicationContext();
		
		surehaSymbolic=Utility.GetSymbolicSurahNameFull();
		surahNames = Utility.GetSurahNamesArray();
		
		final EditText edittext=(EditText)findViewById(R.id.editText1);
		edittext.setTypeface(tf);
		// Every edit reruns RefreshLists. An empty box becomes a null search, which brings back
		// the unfiltered surah list.
		edittext.addTextChangedListener(new TextWatcher() {
			   public void afterTextChanged(Editable s) {

				    txtSearch= edittext.getText().toString();
				    if (txtSearch.length()==0)
					    {
				    		txtSearch=null;
					    }
				    
				    RefreshLists();
			   }
			   public void  	beforeTextChanged(CharSequence s, int start, int count, int after) {}
			   public void  	onTextChanged(CharSequence s, int start, int before, int count) {}
			});
		
		// Builds the initial, unfiltered lists.
		RefreshLists();
		
		}
		
			
		catch (Exception e) {
		e.printStackTrace();
		}
		
	}
	
		
	
	/**
	 * Applies one typeface to the side-menu items, decides whether the words item is shown, and
	 * gives every item one shared touch listener that routes by the item's displayed title.
	 */
	private void SetMainMenu() 
	{
		

		// initializing
		
		
		final Typeface tfnabi=Typeface.createFromAsset(getAssets(), "fonts/nabi.ttf");
		
		
		final TextView itemSettings = (TextView) findViewById(R.id.item_settings);
		itemSettings.setTypeface(tfnabi);

		final TextView itemDownloads =(TextView) findViewById(R.id.item_downloads);
		itemDownloads.setTypeface(tfnabi);

		final TextView itemOpenLastPage =(TextView) findViewById(R.id.item_lastpage);
		itemOpenLastPage.setTypeface(tfnabi);

		final TextView itemTodayAyah =(TextView) findViewById(R.id.item_todayAyah);
		itemTodayAyah.setTypeface(tfnabi);

		final TextView itemNotes =(TextView) findViewById(R.id.item_bookmarks);
		itemNotes.setTypeface(tfnabi);

		final TextView itemEstekharh=(TextView) findViewById(R.id.item_estekhareh);
		itemEstekharh.setTypeface(tfnabi);
		
		final TextView itemqwords =(TextView) findViewById(R.id.item_qwords);
		itemqwords.setTypeface(tfnabi);

		// The visibility tests run in sequence and each may overwrite the one before. If the
		// version name contains e or E, the item always ends visible. Otherwise it ends hidden
		// only when Utility.market passes the third market check, and visible in every other case.
		if(Utility.market.contains("iranapps"))
		{
			itemqwords.setVisibility(View.GONE);
		}

		if(Utility.market.contains("myket"))
		{

			itemqwords.setVisibility(View.VISIBLE);
		}
			if(Utility.market.contains("zarrin"))
			{


				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String countryCodeValue = tm.getNetworkCountryIso().toLowerCase();

				if(countryCodeValue.matches("ir"))
				{
					itemqwords.setVisibility(View.GONE);

				}
				else
				{
					itemqwords.setVisibility(View.GONE);

				}

			}else
			{
				itemqwords.setVisibility(View.VISIBLE);
			}
		if(Utility.Get_Version_Name(context).contains("E")||Utility.Get_Version_Name(context).contains("e"))
		{

			itemqwords.setVisibility(View.VISIBLE);
		}
		
		final TextView itemAbout=(TextView) findViewById(R.id.item_about);
		itemAbout.setTypeface(tfnabi);
		
		// touchListener
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {

				// The listener casts each view it serves to TextView and routes by its displayed
				// text. Every item it is attached to must be a TextView, and changing a title in
				// the layout changes which screen that item opens.
				final TextView txtTouch = (TextView) v;
				final String title = txtTouch.getText().toString();

				int action = motionEvent.getAction();
				switch (action) {
				// ACTION_DOWN only tints the item. Breaking out returns true, so the ACTION_UP
				// that does the navigation is still delivered; any other action returns false.
				case MotionEvent.ACTION_DOWN:
					((TextView) v).setTextColor(Color.parseColor("#029000"));
					break;
				case MotionEvent.ACTION_UP:
					((TextView) v).setTextColor(Color.parseColor("#023000"));
					Intent myintent;
					// The else-if chain takes the first title substring it finds, so the order
					// matters if a title ever holds two of them. A title that matches none only
					// gets its colour reset.
					if (title.contains("قرائت مجلسی")) 
					{
						myintent = new Intent(getApplicationContext(), MajlesiTilawats.class);
						startActivity(myintent);

					} 
					else if (title.contains("دانلودها")) 
					{
						myintent = new Intent(getApplicationContext(), AllDownloadsActivity.class);
						startActivity(myintent);
					} 
					
					else if (title.contains("آیه ی روز")) 
					{
						myintent = new Intent(getApplicationContext(), DailyAyahList.class);
						startActivity(myintent);
					} 
					
					
					else if (title.contains("نشانه ها")) 
					{
						myintent = new Intent(getApplicationContext(), BookmarkActivity.class);
						startActivity(myintent);
					} 

					else if (title.contains("تماس با ما")) 
					{
						myintent = new Intent(getApplicationContext(), TamasBaMa.class);
						startActivity(myintent);
					} else if (title.contains("استخاره")) 
					{
						myintent = new Intent(getApplicationContext(),EstekharehActivity.class);
						 startActivity(myintent);
					} else if (title.contains("آخر\u064aن مطالعه")) 
					{
						globalVariable.pageInt = -1; // the readers then open at LastReadingPage
						GoToQuranPage();
					} //لغات
					else if (title.contains("لغات")) {
					// Uses the same install-or-store fallback as the panel item above, here for
					// the words app. The installed app wins, then the first matching market
					// marker, then a version name containing e or E.
					Intent myIntent = getPackageManager().getLaunchIntentForPackage("com.example.quranwords");
				if (myIntent != null) {
				startActivity(myIntent);
				} else 
				{

					if(Utility.market.contains("bazaar"))
						{

							myIntent = new Intent(Intent.ACTION_VIEW);
							try {
								myIntent.setData(Uri.parse("bazaar://details?id=com.example.quranwords"));
							startActivity(myIntent);
						} catch (Exception e) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://cafebazaar.ir/app/?id=com.example.quranwords"));
		startActivity(intent);
								}
							}
					else
					if(Utility.market.contains("zarrinpal")) {

						// Within this branch the version name picks the address: e or E keeps the
						// first one, and g or G switches to the store page.
						String linkUrl="https://eitaa.com/joinchat/example-quranwords";
								if(Utility.Get_Version_Name(context).contains("e")|| Utility.Get_Version_Name(context).contains("E"))
								{
									linkUrl="https://eitaa.com/joinchat/example-quranwords";
								}
								else
								{
									if(Utility.Get_Version_Name(context).contains("g")|| Utility.Get_Version_Name(context).contains("G"))
									{
										linkUrl="https://play.google.com/store/apps/details?id=com.example.quranwords";
									}
									else linkUrl="";
								}

								Intent intent = new Intent(Intent.ACTION_VIEW);
		// --******link (web)
								intent.setData(Uri.parse(linkUrl  ));


								startActivity(intent);

							}
					else
					if(Utility.market.contains("myket"))
						{
								Intent intent = new Intent(Intent.ACTION_VIEW);
							 // for myket:
								intent.setData(Uri.parse("market://details?id=com.example.quranwords"));
								startActivity(intent);
							}
					else
							if(Utility.Get_Version_Name(context).contains("e")|| Utility.Get_Version_Name(context).contains("E"))
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://eitaa.com/joinchat/example-quranwords"  ));
								startActivity(intent);
							}



					}

					}
					

					break;
				default:
					return false;
				}
				return true;
			}
		};

		// itemSettings and itemAbout share this listener, so their titles must contain one of the
		// substrings above to open anything.
		itemSettings.setOnTouchListener(onTouchListener);
		itemDownloads.setOnTouchListener(onTouchListener);
		itemNotes.setOnTouchListener(onTouchListener);
		itemOpenLastPage.setOnTouchListener(onTouchListener);
		itemTodayAyah.setOnTouchListener(onTouchListener);
		itemqwords.setOnTouchListener(onTouchListener);
		itemAbout.setOnTouchListener(onTouchListener);
		itemEstekharh.setOnTouchListener(onTouchListener);
	}
	
	
	
	
			/**
			 * Renders contentView into a new ARGB_4444 bitmap of the view's current size. It draws
			 * the view's background first, or a half-transparent black fill when there is none,
			 * and then the view itself on top. The view must already be laid out, since
			 * Bitmap.createBitmap rejects a zero width or height.
			 */
			public Bitmap captureScreenShot(View contentView) 
			{
			    Bitmap src = Bitmap.createBitmap(contentView.getWidth(),
			            contentView.getHeight(), Bitmap.Config.ARGB_4444);
			    Canvas canvas = new Canvas(src);
			    Drawable backgroundDrawable = contentView.getBackground();
			    if(backgroundDrawable != null )
			        backgroundDrawable .draw(canvas);
			    else
			        canvas.drawColor(Color.parseColor("#80000000"));
			    contentView.draw(canvas);

			            return src;
			}
			
		
			// blur
			public static Bitmap blur(Context ctx, Bitmap image) {
				// Shrinks the image to 40% per side before blurring, which makes the blur cheaper
				// and wider relative to the picture; a 1080x1920 capture becomes 432x768.
				// createBitmap(scale) then gives a second bitmap of the same size and contents to
				// receive the output.
				int width = Math.round(image.getWidth() * 0.4f);
				int height = Math.round(image.getHeight() * 0.4f);

				Bitmap scale = Bitmap.createScaledBitmap(image, width, height,	false);
				Bitmap scaled = Bitmap.createBitmap(scale);


				// The intrinsic blur reads the small copy and writes into the other one, and the
				// radius of 7.5 lies inside the (0, 25] range the intrinsic accepts. Each call
				// creates and then destroys its own RenderScript context. The result stays at 40%
				// size and is stretched back up when drawn as the overlay background.
				RenderScript rs = RenderScript.create(ctx);

				ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
				Allocation tmpIn = Allocation.createFromBitmap(rs, scale);
				Allocation tmpOut = Allocation.createFromBitmap(rs, scaled);
				theIntrinsic.setRadius(7.5f);
				theIntrinsic.setInput(tmpIn);
				theIntrinsic.forEach(tmpOut);
				tmpOut.copyTo(scaled);
				rs.destroy();
				
				return scaled;
			}

	
	/**
	 * Rebuilds the adapters and click listeners of all three lists on each call, and only the
	 * surah list honours txtSearch. With no search the surah rows come from the full arrays.
	 * Otherwise they come from the entries whose name contains the search text, and
	 * SurehaPositionList records each row's real index for the adapter and the click handler.
	 */
	private void RefreshLists() 
	{
		   

		// One icon id per surah, all the same. The filtered adapter also receives this full-length
		// array.
		final Integer[] imageId = new Integer[surehaSymbolic.length];
        for (int i = 0; i < surehaSymbolic.length; i++) 
        {
            imageId[i] = R.drawable.ic_launcher;
        }

        // sureha List ha
		 jazzySurahListView = (JazzyListView) findViewById(R.id.listViewSurah);


		
		// Cleared first so an unfiltered rebuild leaves it empty, which the adapter and click
		// handler read as "row equals surah index".
		SurehaPositionList.clear();
		
		if(txtSearch==null||txtSearch=="")
		{
			
			jazzySurahListView.setAdapter(new ListAdapterJazzySurah(SurehaActivity.this, surehaSymbolic, surahNames, imageId,R.layout.list_surah));

		}
		else
		{
			// Worked case: if only indices 1 and 2 match, the list shows those two surahs and
			// SurehaPositionList is [1, 2]. A tap on row 1 then opens index 2, stored as soraInt
			// 3. The match is a plain, case-sensitive substring test on the name.
			for (int i=0;i<surahNames.length;i++)
			{
				if(surahNames[i].contains(txtSearch))
				{
					surahNamesList.add(surahNames[i]);
					surehaSymbolicList.add(surehaSymbolic[i]);
					Surah_3DList.add(Surah_3D[i]);
					SurehaPositionList.add(i);
				}
			}
			
			
		// toArray copies the lists, so clearing the two string lists right afterwards leaves the
		// adapter's arrays intact.
		jazzySurahListView.setAdapter(new ListAdapterJazzySurah(SurehaActivity.this, surehaSymbolicList.toArray(new String[surehaSymbolicList.size()]), surahNamesList.toArray(new String[surahNamesList.size()]), imageId,R.layout.list_surah));
			surehaSymbolicList.clear();
			surahNamesList.clear();
		}
		

		
		jazzySurahListView.setTransitionEffect(surahEffect);
		

		jazzySurahListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Boolean is3d=true;
				int posistionInt;
				
				if(SurehaPositionList.size()==0)
				{
					posistionInt=position;
				}
				else
				{
					posistionInt=SurehaPositionList.get(position);
				}
				
				// GetFirstPageOfSurah takes the zero-based index, while soraInt is one-based. The
				// reader activities read these application fields, so they must be set before
				// GoToQuranPage or Show3DPopup starts one.
				globalVariable.pageSelected=Utility.GetFirstPageOfSurah(posistionInt);
				globalVariable.pageInt=globalVariable.pageSelected;
				globalVariable.soraInt=posistionInt+1;
				
				
		        // --******save reading page in Shared form
		        PreferenceManager.getDefaultSharedPreferences(SurehaActivity.this).edit().
		        putInt("LastReadingPage",globalVariable.pageSelected ).
		        commit();
		        
				// The commit above stores LastReadingPage synchronously before the next screen
				// starts. A row position of 114 skips the 3D check and opens the reader directly;
				// other rows test Surah_3D at the real surah index.
				if(position==114)
	        	{
					 GoToQuranPage();
	        	}
				else
				{
					
					if(Surah_3D[posistionInt])
					{
						Show3DPopup();
						
						
					}
					else
					{
						 GoToQuranPage();
					}
							
					
				}

				
				
			}
		});
		
		
		
		
		// jozha

		jozha=new String[31];
		// Row 0 is a header label, so list positions equal juz numbers 1 to 30. Each later label
		// shows its number in Arabic-Indic digits between ornamental brackets.
		jozha[0]="جزء";
		for(int i=1;i<31;i++)
		{
			jozha[i]="﴾"+Utility.EnglishToArabic(String.valueOf(i))+"﴿";
		}

        final Integer[] imageId2 = new Integer[jozha.length];
        for (int i = 0; i < jozha.length; i++) 
        {
            imageId2[i] = R.drawable.ic_launcher;
        }

		 jazzyJozhaListView = (JazzyListView) findViewById(R.id.listViewJoz);
		jazzyJozhaListView.setAdapter(new ListAdapterJazzySimple(SurehaActivity.this, jozha, 
				imageId2,R.layout.list_juz));
		jazzyJozhaListView.setTransitionEffect(jozhaEffect);
		
		jazzyJozhaListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{

				// Taps on the header row are ignored.
				if(position==0)
				{
					return;
				}
				
				 String item = (String) jazzyJozhaListView.getItemAtPosition(position);
				 
				 
				
				 // Worked case: juz 1 opens page 1, juz 2 opens (2-1)*20+2 = 22, and juz 30 opens
				 // 29*20+2 = 582.
				 globalVariable.jozSelected=position;
				
				 // each juz after the first spans 20 pages, starting from page 2
				 if(globalVariable.jozSelected==1)
					 globalVariable.pageSelected=1;
				 else
				 globalVariable.pageSelected=(globalVariable.jozSelected-1)*20+2;
					
				 globalVariable.pageInt=globalVariable.pageSelected;
				 
				 
		        PreferenceManager.getDefaultSharedPreferences(SurehaActivity.this).edit().
		        putInt("LastReadingPage",globalVariable.pageSelected ).
		        commit();
				
				 GoToQuranPage();
				
				 
			}
			
			
		});
		
		
		
		
		// page ha
		pageha=new String[605];
		// As in the juz list, row 0 is a header, so positions 1 to 604 equal page numbers.
		pageha[0]="صفحه";
		for(int i=1;i<605;i++)
		{
			pageha[i]=Utility.EnglishToArabic(String.valueOf(i));
		}

        final Integer[] imageId3 = new Integer[pageha.length];
        for (int i = 0; i < pageha.length; i++) 
        {
            imageId3[i] = R.drawable.ic_launcher;
        }
		CustomList customList= new CustomList(SurehaActivity.this,pageha, imageId3,R.layout.list_page);
		

		 jazzyPageListView = (JazzyListView) findViewById(R.id.listViewPage);
		 jazzyPageListView.setAdapter(new ListAdapterJazzySimple(SurehaActivity.this, pageha, 
					imageId3,R.layout.list_page));

		jazzyPageListView.setTransitionEffect(pageEffect);
		jazzyPageListView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{

				// The header row is ignored. Otherwise the position itself is the page number, so
				// row 37 opens page 37.
				if(position==0)
				{
					return;
				}
				
				 int realSelectedPage=position;
				 String item = (String) jazzyPageListView.getItemAtPosition(position);
				
				 globalVariable.pageSelected=realSelectedPage;
				 globalVariable.pageInt=globalVariable.pageSelected;
				
					
				
		        // --******save reading page in Shared form
		        PreferenceManager.getDefaultSharedPreferences(SurehaActivity.this).edit().
		        putInt("LastReadingPage",globalVariable.pageSelected ).
		        commit();
				
				 GoToQuranPage();
				
				 
			}
			
		});
		
		
	}

	/**
	 * Starts the reader chosen by the pageTypeIndex preference, which defaults to 0. Values 0 and
	 * 1 both open QPageActivity, 2 opens QSimplePageActivity, and any other value starts nothing.
	 * It passes no extras, so the page must already be in the GlobalClass fields set by the
	 * caller.
	 */
	protected void GoToQuranPage() {

		int pageTypeIndex= PreferenceManager.getDefaultSharedPreferences(SurehaActivity.this).getInt("pageTypeIndex", 0);

		if(pageTypeIndex==0||pageTypeIndex==1)
		{
			Intent myIntent = new Intent(getApplicationContext(), QPageActivity.class);
			startActivity(myIntent);
		}
		else if(pageTypeIndex==2)
		{
			Intent myIntent = new Intent(getApplicationContext(), QSimplePageActivity.class);
			startActivity(myIntent);

		}


	}
	
	/**
	 * Asks whether to open the chosen surah in the 3D reader or the normal reader. Each button
	 * starts its screen and then dismisses the popup, which is shown centred and sized to its
	 * layout.
	 */
	private void Show3DPopup() 
	{

		
		final PopupWindow popup = new PopupWindow(this);
		View details = this.getLayoutInflater().inflate(R.layout.popup_3d, null);
		popup.setContentView(details);
		
		
		final Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/"+Utility.font_matn_farsi);
		
		
		
		final TextView txtQuestion	=(TextView) popup.getContentView().findViewById(R.id.tvQuestion);
		

		

		final Button button3D	=(Button) popup.getContentView().findViewById(R.id.btnGoTo3d);
		button3D.setTypeface(tf);
		final Button buttonQMode	=(Button) popup.getContentView().findViewById(R.id.btnGoToQPage);
		buttonQMode	.setTypeface(tf);
		

		txtQuestion.setTypeface(tf);
		
		
		buttonQMode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				 GoToQuranPage();
				popup.dismiss();
				
			}
		});
		
		button3D.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent myIntent = new Intent(SurehaActivity.this,QSimplePage3DActivity.class);
	            
	             startActivity(myIntent);
	             popup.dismiss();
	             
				
			}
		});
		
	
		popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        // setFocusable(true) lets the popup take key events, so Back dismisses it.
        popup.setFocusable(true);
         popup.showAtLocation(details, Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * Full-screen notice shown by the update check. The upgrade button opens a download page only
	 * for the three markers it tests and dismisses the popup in every case; the other button only
	 * dismisses.
	 */
	private void ShowUpdatePopup()
	{
		final PopupWindow popup = new PopupWindow(this);
		View details = this.getLayoutInflater().inflate(R.layout.popup_update, null);
		popup.setContentView(details);

		final Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/"+Utility.font_matn_farsi);



		final TextView txtWarning = (TextView) popup.getContentView().findViewById(R.id.txt_warning);
		final TextView txtDia = (TextView) popup.getContentView().findViewById(R.id.txt_dia);

		final Button btnUpgrade	=(Button) popup.getContentView().findViewById(R.id.btn_upgrade);
		btnUpgrade.setTypeface(tf);

		final Button btnReview	=(Button) popup.getContentView().findViewById(R.id.btn_review);
		btnReview	.setTypeface(tf);

		txtWarning.setTypeface(tf);
		txtDia.setTypeface(tf);

		btnUpgrade .setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(Utility.market.contains("bazaar"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// --******link (web)
					intent.setData(Uri.parse("https://downloads.example/update/"            ));
					startActivity(intent);
				}
				else
					if(Utility.market.contains("zarrinpal"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// --******link (web)
						intent.setData(Uri.parse("https://downloads.example/update/" ));
						startActivity(intent);
					}
					else
					if(Utility.market.contains("myket"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// --******link (web)
						intent.setData(Uri.parse("https://downloads.example/update/"  ));
						startActivity(intent);
					}
				popup.dismiss();
			}
		});

		btnReview .setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popup.dismiss();
			}
		});



		// MATCH_PARENT on both sides makes the update notice cover the whole screen.
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.showAtLocation(details, Gravity.CENTER, 0, 0);

	}
	
	/**
	 * Clears all 114 flags, then sets the fixed zero-based indices of the surahs that get the 3D
	 * option; index 2, for example, is the third surah. Rerunning it always produces the same
	 * array.
	 */
	private void Make3D()
	{
		
		for(int i=0;i<114;i++)
		{
			Surah_3D[i]=false;
		}
		
		Surah_3D[0]=true;
		Surah_3D[2]=true;//آل عمران
		Surah_3D[4]=true;
		Surah_3D[6]=true;
		Surah_3D[10]=true;
		Surah_3D[12]=true;
		Surah_3D[13]=true;
		Surah_3D[14]=true;
		Surah_3D[19]=true;
		Surah_3D[20]=true;
		Surah_3D[24]=true;
		Surah_3D[26]=true;
		Surah_3D[30]=true;
		Surah_3D[34]=true;
		Surah_3D[35]=true;
		Surah_3D[36]=true;
		Surah_3D[38]=true;
		Surah_3D[41]=true;
		Surah_3D[44]=true;
		Surah_3D[46]=true;
		Surah_3D[49]=true;
		Surah_3D[50]=true;
		Surah_3D[51]=true;
		Surah_3D[53]=true;
		Surah_3D[54]=true;
		Surah_3D[55]=true;
		Surah_3D[56]=true;
		Surah_3D[58]=true;
		Surah_3D[60]=true;
		Surah_3D[66]=true;
		Surah_3D[67]=true;
		Surah_3D[68]=true;
		Surah_3D[69]=true;
		Surah_3D[71]=true;
		Surah_3D[75]=true;
		Surah_3D[76]=true;
		Surah_3D[77]=true;
		Surah_3D[80]=true;
		Surah_3D[81]=true;
		Surah_3D[82]=true;
		Surah_3D[84]=true;
		Surah_3D[87]=true;
		Surah_3D[88]=true;
		Surah_3D[89]=true;
		Surah_3D[91]=true;		
		Surah_3D[95]=true;		
		Surah_3D[97]=true;		
		Surah_3D[100]=true;
		Surah_3D[106]=true;
	}
	
	/**
	 * Builds each surah row from parallel arrays. web supplies the symbolic title and surahNames
	 * the plain name, both indexed by row, while the number and the 3D label use the real surah
	 * index taken from SurehaPositionList.
	 */
	class ListAdapterJazzySurah extends ArrayAdapter<String> 
	{
		private int itemLayoutRes;
	    private final LayoutInflater inflater;
	    private final Resources res;
		private final Activity context;
		private final String[] web;
		Typeface tf;
		Typeface tfzar;

		private final Integer[] imageId;
		  private final String[] surahNames;
		  
		  private final int listRowId;
		
	    public ListAdapterJazzySurah(Activity context,String[] web, String[] surahNames, Integer[] imageId, int listRowId) 
	    {
			// The base ArrayAdapter receives web, so its count and items follow the symbolic
			// array, filtered or not.
			super(context, listRowId, web);
			inflater = LayoutInflater.from(context);
			res = context.getResources();

			this.context = context;
			this.web = web;
			this.surahNames = surahNames;
			this.imageId = imageId;
			
			this.listRowId = listRowId;
			// symbolic
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/sym");
			//zar
			tfzar =  Typeface.createFromAsset(context.getAssets(), "fonts/"+Utility.font_matn_farsi);
			
			// Calls the outer Make3D again, which resets Surah_3D to the same values.
			Make3D();
		}

	   
		@Override
		   public View getView(int position, View view, ViewGroup parent) 
		{
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflates a new row on each call rather than reusing the recycled view passed in.
			View rowView = inflater.inflate(listRowId, null, true);
			
			
			
			final TextView txt_sur_title = (TextView) rowView.findViewById(R.id.txt_sur_title);
			final TextView txt_row = (TextView) rowView.findViewById(R.id.txt_row);
			final TextView thzright = (TextView) rowView.findViewById(R.id.thzright);
			final TextView thzleft = (TextView) rowView.findViewById(R.id.thzleft);
			final TextView txt_sur_num = (TextView) rowView.findViewById(R.id.txt_sur_num);
			final TextView txt_3d_title = (TextView) rowView.findViewById(R.id.txt_3d_title);
			
			txt_3d_title.setTypeface(tfzar);
			
			// Hidden by default and shown only for surahs flagged in Surah_3D, so every row sets
			// its own state.
			txt_3d_title.setVisibility(View.GONE);
			
			// map the row to its surah index when the list is filtered
			int posistionInt;
			if(SurehaPositionList.size()==0)
			{
				posistionInt=position;
			}
			else
			{
				posistionInt=SurehaPositionList.get(position);
			}
			
			if(Surah_3D[posistionInt])
				txt_3d_title.setVisibility(View.VISIBLE);
			
			
			txt_row.setText(web[position]);
			
			
			// Numbers are one-based and shown in Arabic-Indic digits, so index 112 is displayed as
			// 113 in those digits.
			txt_sur_num.setText(EnglishToArabic(String.valueOf(posistionInt+1)));
			txt_sur_title.setText(surahNames[position]);
			
			txt_row.setTypeface(tf);
			thzright.setTypeface(tf);
			thzleft.setTypeface(tf);
			
			txt_sur_title.setTypeface(tfzar);
			txt_sur_num.setTypeface(tfzar);

			return rowView;
		}
		
		
		/**
		 * Replaces each ASCII digit 0 to 9 with its Arabic-Indic counterpart, one digit value per
		 * pass. Characters that are not digits pass through unchanged.
		 */
		private String EnglishToArabic(String engLowerCase)
		{
			String[] arabicIran=new String[]{"٠","١","٢","٣","٤","٥","٦","٧","٨","٩",};
            String[] english=new String[]{"0","1","2","3","4","5","6","7","8","9",};
            
            for(int i=0;i<10;i++)
            {
            	engLowerCase=engLowerCase.replace(english[i], arabicIran[i]);
            }
            
            return engLowerCase;
		}
		
	}
	

	
	
	
	//--------------------------------------------------DelayForShowLastChanges-------------------------------
	
			
			public class DelayForShowLastChanges extends AsyncTask<String, Void, String > 
			{

				@Override
				protected String  doInBackground(String...  param) 
				{

					try 
					{
						// The one-second sleep runs on the AsyncTask worker thread, so the UI is
						// not blocked. Its only effect is the delay before onPostExecute runs on
						// the main thread.
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}

					
					
					return null;
				}
				
				@Override
				protected void onPostExecute(final String param) 
				{
					
						// On first run only the feature panel appears and its flag is stored. From
						// the next run on, the changes popup is shown once under its own flag, so
						// the two never appear at the same start.
						Boolean isFirstRunShowedFarooghi=PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
								.getBoolean("appFeatureShowed",false);
						
						if(!isFirstRunShowedFarooghi)
						{
							fadeAnimation(mMenu);
							PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
									.edit().putBoolean("appFeatureShowed", true)
									.commit();
							
						}
						else
						{
							Boolean LastVersionChangesShowed=PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
									.getBoolean("mLastVesrionChangesShowed7.3",false);
							
							if(!LastVersionChangesShowed)
							{
								displayPopupVersionChanges();
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
										.edit().putBoolean("mLastVesrionChangesShowed7.3", true)
										.commit();
								
							}
						}
					
				
				}

			}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		
		getMenuInflater().inflate(R.menu.sureha, menu);

		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onBackPressed() 
	{
		
		// Back first closes the options overlay and only then offers the exit dialog.
		if (frameMenuAppBg.getVisibility()==View.VISIBLE) {
			fadeOutAnimation_frameMenuApp(frameMenuAppBg);
			return;
		}
		
		// The dialog handles the actual exit: its exit button finishes this activity.
		final CustomDialogClass cdd=new CustomDialogClass(this);
		 cdd.show();
		
	}
	
	/**
	 * Shows the toastend layout as a long, centred custom toast. The exit dialog calls it just
	 * before finishing the activity.
	 */
	public void ShowEndToast() 
	{
         
         Context context = getApplicationContext();
         LayoutInflater inflater = getLayoutInflater();
         View customToast = inflater.inflate(R.layout.toastend, null);

         Toast toast = new Toast(context);
         toast.setView(customToast);
             
        toast.setGravity(Gravity.CENTER , 0, 0);
         toast.setDuration(Toast.LENGTH_LONG);
         toast.show();
    }
	
	/**
	 * Returns true only when the stored essedes preference, which defaults to a fixed word, fully
	 * matches "essed" followed by Utility.IMEINumber. String.matches treats that built string as a
	 * regular expression.
	 */
	public Boolean checkBuy()
	{
		boolean res=true;
        
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		 
		 String ss="essed";
		 
		 ss=ss+Utility.IMEINumber;
		 
		 String essedes=sp.getString("essedes", "hich");
		
		 
		 if(essedes.matches(ss))
		 {
			 res= true;
		 }
		 else
		 {
			 res= false;
		 }
		 

		return res;
	}
	
	
	
		/*** Custom Dialog*/
public class CustomDialogClass extends Dialog implements
 android.view.View.OnClickListener {

 /**
  * c is the activity that opened the dialog, and the exit button calls finish on it.
  */
 public Activity c;
 public Dialog d;
 public Button yes, no,comment,share,upgrade;
 LinearLayout giftLayout;
 ImageView imgQwords,imgSarf,imgBoshra;
 
 public CustomDialogClass(Activity a) {
     super(a);
     this.c = a;

 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // As in the activity, the no-title request must come before setContentView.
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.custom_dialog);
     yes = (Button) findViewById(R.id.btn_exit);
     no = (Button) findViewById(R.id.btn_no);
     comment = (Button) findViewById(R.id.btn_comment);
     
     giftLayout = (LinearLayout) findViewById(R.id.gift_layout);
     share = (Button) findViewById(R.id.btn_share);
     upgrade = (Button) findViewById(R.id.btn_upgrade);
     
     imgQwords = (ImageView) findViewById(R.id.imageViewQuravWords);
     imgSarf = (ImageView) findViewById(R.id.imageViewSarf);
     imgBoshra = (ImageView) findViewById(R.id.imageViewBoshra);
     
     yes.setOnClickListener(this);
     no.setOnClickListener(this);
     
     comment.setOnClickListener(this);
     giftLayout.setOnClickListener(this);
     share.setOnClickListener(this);
     upgrade.setOnClickListener(this);
     
     imgQwords.setOnClickListener(this);
     imgSarf.setOnClickListener(this);
     imgBoshra.setOnClickListener(this);
     
     // The upgrade button shows only when Utility.AyaKherides returns false.
     if(Utility.AyaKherides(getApplicationContext()))
     {
     
    	 upgrade.setVisibility(View.GONE);
     }
     else
     {
    	 upgrade.setVisibility(View.VISIBLE);
     }
     
     giftLayout.setVisibility(View.GONE);
     
     Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/"+Utility.font_matn_farsi);
     
     
     
     TextView txt_dia = (TextView) findViewById(R.id.txt_dia);
     
     TextView txt_dia2 = (TextView) findViewById(R.id.txt_dia2);
     TextView txt_gift = (TextView) findViewById(R.id.txt_gift);
     TextView txtBoshra = (TextView) findViewById(R.id.txt_boshra);
     TextView txtSarf = (TextView) findViewById(R.id.txt_sarf);
     TextView txtQwords = (TextView) findViewById(R.id.txt_qwords);
    
     share.setTypeface(tf);
     upgrade.setTypeface(tf);
     no.setTypeface(tf);
     comment.setTypeface(tf);
     yes.setTypeface(tf);
     
     txt_dia .setTypeface(tf);
     txt_gift .setTypeface(tf);
     txt_dia2 .setTypeface(tf);
     txtBoshra .setTypeface(tf);
     txtSarf .setTypeface(tf);
     txtQwords .setTypeface(tf);
 }

 @Override
 public void onClick(View v) {
     // Every case breaks out to the dismiss call at the end, so each tap also closes the dialog.
     switch (v.getId()) {
     case R.id.btn_exit:
   	  ShowEndToast();
    	 c.finish();
         break;
         
     case R.id.btn_no:
         dismiss();
          break;
          
     case R.id.btn_comment:
    	 
    	 Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
         
    	 intent.setData(Uri.parse("https://cafebazaar.ir/app/?id=com.example.quranpen"));
    	         
     	startActivity(intent);
         break; 
     
     case R.id.gift_layout:
    	 
    	 
    	 Intent myintent = new Intent(getApplicationContext(), Gift.class);
		 startActivity(myintent);

    	 
         break;
     case R.id.btn_upgrade:
    	 
 		Intent gotoBuy = new Intent(getApplicationContext(), BuyQuranFarsiActivity.class);
 		startActivity(gotoBuy);

         break; 
     case R.id.btn_share:
    	 
    	 Intent i = new Intent(android.content.Intent.ACTION_SEND);
		    i.setType("text/plain");
		    
		    String txt2="";
		    String txt3="";
		    String txt4="";
		    
		    // The share text starts from one of two defaults and is replaced when a later market
		    // check matches. When several markers are present, the last matching check decides.
		    if(Utility.market.contains("myket"))
		    {
		    	txt2=" قلم هوشمند قرآنی+صفحات عثمان طه+صوت قرائت+تفسیر+ترجمه گویاو... \r\n"+" \u200fنرم افزار زیبای قلم قرآنی را در بازار اندروید ببینید \r\n https://myket.ir/app/com.example.quranpen ";          
		    	
		    }
		    else
		    {
		    	txt2=" قلم هوشمند قرآنی+صفحات عثمان طه+صوت قرائت+تفسیر+ترجمه گویاو... \r\n"+" \u200fنرم افزار زیبای قلم قرآنی را در بازار اندروید ببینید \r\n https://cafebazaar.ir/app/?id=com.example.quranpen ";          
		    	
		    }
		    
		    if(Utility.market.contains("zarrin"))
		    {
		    	txt3=" قلم هوشمند قرآنی+صفحات عثمان طه+صوت قرائت+تفسیر+ترجمه گویاو... \r\n"+" \u200fنرم افزار زیبای قلم قرآنی را در بازار اندروید ببینید \r\n https://play.google.com/store/apps/details?id=com.example.quranpen ";          
		    	txt2=txt3;
		    }
		    
		    if(Utility.market.contains("iranapps"))
		    {
		    	txt4=" قلم هوشمند قرآنی+صفحات عثمان طه+صوت قرائت+تفسیر+ترجمه گویاو... \r\n"+" \u200fنرم افزار زیبای قلم قرآنی را در بازار اندروید ببینید \r\n https://iranapps.ir/app/com.example.quranpen ";          
		    	txt2=txt4;
		    }
		
		    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "معرفی برنامه ی قلم قرآنی به دوستان");
		    
		    i.putExtra(android.content.Intent.EXTRA_TEXT,txt2);
		    // createChooser makes the system show an app picker for the share rather than sending
		    // it straight to a default app.
		    startActivity(Intent.createChooser(i, "معرفی از طریق:"));
             
         break; 
   	
     case R.id.imageViewSarf:
    	 
    	 Intent dialogIntentSarf = new Intent(Intent.ACTION_VIEW);
    	 
    	 dialogIntentSarf .setData(Uri.parse("https://cafebazaar.ir/app/?id=com.example.sarf"));
    	 
	     	startActivity(dialogIntentSarf);
	    
    	 
         break; 
     case R.id.imageViewQuravWords:
    	 Intent dialogIntentQuravWords = new Intent(Intent.ACTION_VIEW);
    	 
    	 dialogIntentQuravWords .setData(Uri.parse("https://cafebazaar.ir/app/?id=com.example.quranwords"));
    	 
	     	startActivity(dialogIntentQuravWords);
	     	

         break; 
     // This case has no break and falls through to default, which breaks, so it also reaches
     // dismiss.
     case R.id.imageViewBoshra:
    	
    	 Intent dialogIntentBoshra = new Intent(Intent.ACTION_VIEW);
    	 dialogIntentBoshra .setData(Uri.parse("bazaar://details?id=com.example.quranuthmantaha"));
	     	startActivity(dialogIntentBoshra); 
     default:
         break;
     }
     dismiss();
 }
}


	/**
	 * Shows the one-time changes popup, centred and sized to its layout. Any exception while
	 * building or showing it is swallowed, so a failure just means no popup appears.
	 */
	private void displayPopupVersionChanges() 
	{

		try {


			final PopupWindow popup = new PopupWindow(this);
			final View details = this.getLayoutInflater().inflate(R.layout.popup_last_version_changes, null);
			popup.setContentView(details);


			final Typeface tf = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/" + Utility.font_matn_farsi);


			final TextView tvhelp0 = (TextView) popup.getContentView().findViewById(R.id.tvhelp0);
			final TextView tvhelp1 = (TextView) popup.getContentView().findViewById(R.id.tvhelp1);


			tvhelp0.setTypeface(tf);
			tvhelp1.setTypeface(tf);



			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setWidth(LayoutParams.WRAP_CONTENT);
			// make it outside touchable to dismiss the popup window
			popup.setOutsideTouchable(true);

			popup.setFocusable(true);

			popup.showAtLocation(details, Gravity.CENTER, 0, 0);

		} catch (Exception e) {}

	}
	
	// animation
		private void fadeAnimation(View layout)
		{
			// Makes the view visible before starting the fade so the animation is actually drawn.
			Animation slide =AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade);
			layout.setVisibility(View.VISIBLE);
			layout.startAnimation(slide);
		}
		
		private void fadeOutAnimation(View layout)
		{
			Animation slide =AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out);
			layout.startAnimation(slide);
			layout.setVisibility(View.GONE);
			
			CheckPermissionForNotifs();
		}

		private void fadeOutAnimation_frameMenuApp(View layout)
		{
			// The same fade-out as fadeOutAnimation but without the permission check;
			// onBackPressed uses it to close the options overlay.
			Animation slide =AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_out);
			layout.startAnimation(slide);
			layout.setVisibility(View.GONE);
		}
	
	 
	private void CheckPermissionForNotifs() {


		// SDK_INT > 32 means API level 33 or later, where POST_NOTIFICATIONS is a runtime
		// permission. The popup appears only when the permission is missing and
		// shouldShowRequestPermissionRationale returns false.
		if (Build.VERSION.SDK_INT >32) {
			if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
					&& !SurehaActivity.this.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
			{
				Popup_Notif_Permission_Show();
			}

		}

	}


	 /**
	  * Requests the permission on API 33 or later under PERMISSION_REQUEST_CODE, and the answer
	  * arrives later in onRequestPermissionsResult. Exceptions are swallowed.
	  */
	 public void getNotificationPermission(){
				 
		 try
		 {
			 
			 if (Build.VERSION.SDK_INT >32) {
					ActivityCompat.requestPermissions(this, new String[]{  "android.permission.POST_NOTIFICATIONS"  }, PERMISSION_REQUEST_CODE);
				} 
			 
		 } catch(Exception e){}
		 
			 
		  }
	 
	 @Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		   super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		   
	       switch (requestCode) {
	           case PERMISSION_REQUEST_CODE: {
	               // An empty grantResults array counts as denied. The outcome is only logged.
	               boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
	                  
	               if (granted) {
	                   Log.d("NotifPermission : ", "Allowed");
	               }
	               else {
	                   Log.d("NotifPermission : ", "Denied!");
	               }
	           }
	       }
	   }

	 /**
	  * Explains the notification permission before the system dialog appears. Every way out makes
	  * exactly one request: OK removes the dismiss listener before dismissing, and any other
	  * dismissal, such as a touch outside or Back, runs the listener, which makes the request.
	  */
	 private void Popup_Notif_Permission_Show() {
		 try
		 {
		 final PopupWindow popup_nps = new PopupWindow(this);
		 final View details_nps = this.getLayoutInflater().inflate(R.layout.popup_notif_permission, null);
		 popup_nps.setContentView(details_nps);

		 final Button buttonOK	=(Button) popup_nps.getContentView().findViewById(R.id.btn_ok_permission);
		 
		 buttonOK.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getNotificationPermission();
					popup_nps.setOnDismissListener(null);   // the permission is asked once
					popup_nps.dismiss();
					}
			});

		
		
		 popup_nps.setHeight(LayoutParams.WRAP_CONTENT );
		 popup_nps.setWidth(LayoutParams.MATCH_PARENT);
		  popup_nps.setOutsideTouchable(true);

		 popup_nps.setFocusable(true);
		
		 
		
		 popup_nps.showAtLocation(details_nps, Gravity.CENTER, 0, 0);
		
		 popup_nps.setOnDismissListener(new OnDismissListener() {
		        @Override
		        public void onDismiss() {
		        
		        	getNotificationPermission();
					popup_nps.dismiss();
					
					
		        }
		    });
		 
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }

		 }
	 
	 @Override
	 protected void onDestroy() {
	     super.onDestroy();
	 }

	
	
	
	
	
	
}
