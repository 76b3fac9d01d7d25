/*
 * Lets the user download per-verse audio for the chosen reciter (ghari) or the chosen gooya track
 * into the app's files directory, and delete it again. onCreate wires the views. The gooya spinner
 * and the reciter popup write gooyaIndex, ghariIndex, ghariUrl and ghari to the default shared
 * preferences, and the download tasks read ghariIndex and the ghari_gooya field back when they
 * run. Each download button sets the shared Tenjoz field and then starts a task, whose
 * doInBackground turns Tenjoz into a surah range, skips verse files already on disk and streams
 * the rest. Every task shows, advances and dismisses the one mProgressDialog built in onCreate,
 * and RefreshDownloadedTitle keeps the downloaded-count label current.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds the state the inner tasks read (Tenjoz, ghari_gooya, mProgressDialog and
 * DefaultGhariIndex), so the tasks are non-static inner classes that reach these fields directly.
 */
public class DownloadGhamediAudiosActivity extends Activity {

	SharedPreferences sp;
	TextView textFilesNum;
	PopupWindow mPopupGharihaList;

	private String ghari="ghamedi";
	Boolean downloading=false;
	/**
	 * Folder name of the gooya track. It serves both as the local subfolder under pen_tmp/audio
	 * and as a path segment of the gooya download URL, and it is replaced whenever entry 0 or 1 is
	 * chosen.
	 */
	protected String ghari_gooya="Makarem_Kabiri_16Kbps";
	/**
	 * Fallback for every ghariIndex read from preferences before one has been stored.
	 */
	private int DefaultGhariIndex=Utility.Defaut_Ghari_Index;
	private String DefaultGhariFolder="Ghamadi_40kbps";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_ghamedi_audios);
		Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));


		// The spinner and download listeners below use this field, while several methods open
		// their own local preferences object on the same default file.
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		textFilesNum=(TextView)findViewById(R.id.textFilesNum);

		Typeface font_matn_farsi = Typeface.createFromAsset(getAssets(), "fonts/"+Utility.font_matn_farsi);
		TextView tvHelp = (TextView) findViewById(R.id.tvhelp1);
		tvHelp.setTypeface(font_matn_farsi);
		textFilesNum.setTypeface(font_matn_farsi);

		TextView tvGhName = (TextView) findViewById(R.id.textViewGhName);
		tvGhName.setTypeface(font_matn_farsi);
		tvGooya = (TextView) findViewById(R.id.tvGooya);
		tvGooya.setTypeface(font_matn_farsi);
		imgGooya=(ImageView)findViewById(R.id.imgGooya);

		// Only index 0 and index 1 choose an image and a folder name. With any other stored value,
		// is stays null and ghari_gooya keeps its initial value.
		int UserGooya=sp.getInt("gooyaIndex", 0);
		// Runs after textFilesNum is looked up, because it writes into that view.
		RefreshDownloadedTitle();
		//set default image of selected Gooya to imgGooya ImageView
		{

			InputStream is=null;
			try{
				if(UserGooya==0){
					is = getAssets().open("ghari/"+"makarem"+".jpg");	
					ghari_gooya="Makarem_Kabiri_16Kbps";
				}
				else if(UserGooya==1){
					is = getAssets().open("ghari/"+"fooladvand"+".jpg");	
					ghari_gooya="Fooladvand_Hedayatfar_40Kbps";
				}
				Drawable d = Drawable.createFromStream(is, null);
				imgGooya.setImageDrawable(d);
				is.close();
			}catch(Exception ex){}

		}


		spinnerGooya=(Spinner)findViewById(R.id.spinnerGooya);
		// The order of these two names must match the position checks 0 and 1 in the block above
		// and in the listener below, since the list position is stored as gooyaIndex.
		String[] GooyaNames={"مکارم شیرازی (با صدای کبیری)","فولادوند (با صدای هدایت فر)"};

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,GooyaNames);
		adapter.setDropDownViewResource(R.layout.spinner_textview_align);
		spinnerGooya.setAdapter(adapter);

		int GooyaIndex=sp.getInt("gooyaIndex", 0);
		// Restores the stored choice so that the spinner shows the same entry the block above used
		// for ghari_gooya.
		spinnerGooya.setSelection(GooyaIndex);

		// A selection changes ghari_gooya and the picture and stores gooyaIndex, which the player reads.
		spinnerGooya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// commit() writes synchronously, so the new index is saved before the image is
				// swapped.
				sp.edit().putInt("gooyaIndex", position).commit();
				try{
					InputStream is=null;
					if(position==0){
						is = getAssets().open("ghari/"+"makarem"+".jpg");	
						ghari_gooya="Makarem_Kabiri_16Kbps";
					}
					else if(position==1){
						is = getAssets().open("ghari/"+"fooladvand"+".jpg");	
						ghari_gooya="Fooladvand_Hedayatfar_40Kbps";
					}

					Drawable d = Drawable.createFromStream(is, null);
					imgGooya.setImageDrawable(d);
					is.close();

				}catch(Exception ex){
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}      	

		});


		//let the user pick another reciter
		Button btnChangeGhari = (Button) findViewById(R.id.buttonChangeGhari);
		btnChangeGhari.setTypeface(font_matn_farsi);
		btnChangeGhari.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupListGhariha();
			}
		});

		//load selected Ghari image
		ImageView image_ghari = (ImageView) findViewById(R.id.imageViewGhari);
		// This local shadows the sp field, but both point to the default shared preferences, so
		// they read the same keys.
		SharedPreferences sp = PreferenceManager
		.getDefaultSharedPreferences(this);
		InputStream is=null;
		try{
			is = getAssets().open("ghari/"+GhariInfo.str_ghari(sp.getInt("ghariIndex", DefaultGhariIndex)));	
			Drawable d = Drawable.createFromStream(is, null);
			image_ghari.setImageDrawable(d);
			is.close();
		}catch(Exception ex){
		}

		//build  Ghari Name
		int ghariIndex=sp.getInt("ghariIndex", DefaultGhariIndex);
		// The header text is the Persian name for the stored index, and the same index keys the
		// image above.
		String strGhariName=GhariInfo.GetGhariPersianName(ghariIndex);
		tvGhName.setText(strGhariName);
		GhariInfo.str_ghari(ghariIndex);

		GlobalClass gc = ((GlobalClass)getApplicationContext());



		// One dialog is shared by every download task. Each task shows it in onPreExecute and
		// dismisses it in onPostExecute, and it starts indeterminate until the first progress
		// update sets a maximum.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("در حال دانلود صوت ها، لطفا تا اتمام دانلود صبور باشید");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The back key cannot close the dialog, so this stop button is the only way to cancel from
		// the UI.
		mProgressDialog.setCancelable(false);
		// cancel() fires the OnCancelListener that the most recent download click installed, and
		// that listener cancels its task.
		mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "توقف",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				mProgressDialog.cancel();
			}
		});



		btnTen1=(Button)findViewById(R.id.btnTen1);
		btnTen2=(Button)findViewById(R.id.btnTen2);
		btnTen3=(Button)findViewById(R.id.btnTen3);
		btnJuz30=(Button)findViewById(R.id.btnJuz30);
		btnDeleteThisGhari=(Button)findViewById(R.id.btnDelete);
		btnDeleteGooya=(Button)findViewById(R.id.btnDeleteGooya);

		btnDeleteThisGhari.setTypeface(font_matn_farsi);
		btnDeleteGooya.setTypeface(font_matn_farsi);

		btnDeleteGooya.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				PromptDeleteGooya();
			}
		});

		btnDeleteThisGhari.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				PromptDelete();
			}
		});
		btnTen1.setTypeface(font_matn_farsi);
		btnTen2.setTypeface(font_matn_farsi);
		btnTen3.setTypeface(font_matn_farsi);
		btnJuz30.setTypeface(font_matn_farsi);
		// Inside the listeners, this refers to the listener, so the alerts use this captured
		// activity instead.
		final Context ctx=this;
		btnTen1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//Download Ten1
				boolean IsFreeUser=!Utility.AyaKherides(getApplicationContext());
				// When Utility.AyaKherides returns false, PenActiveDialogClass is shown and no
				// download starts.
				if(IsFreeUser){
					PenActiveDialogClass pad=new PenActiveDialogClass(DownloadGhamediAudiosActivity.this);
					pad.show();
					return;
				}

				// child reciters have recited only the surahs of juz 30
				String current_ghari_img=GhariInfo.str_ghari(sp.getInt("ghariIndex", DefaultGhariIndex));
				// The current reciter is matched by its asset file name, and these three are
				// refused for the ten-juz ranges.
				boolean IsChildGhari=(current_ghari_img.equals("yusufkalou.jpg")||
						current_ghari_img.equals("junaid.jpg")||current_ghari_img.equals("buraiyyah.jpg"));
				if(IsChildGhari){
					Utility.alert(ctx, "قاریان خردسال فقط سوره های جزء سی را قرائت نموده اند","تایید");
					return;
				}

				// Tenjoz is read on the worker thread in doInBackground to pick the surah range,
				// so it must be set before execute.
				Tenjoz=1;
				final DownloadTask downloadTask = new DownloadTask(DownloadGhamediAudiosActivity.this);
				// The task builds each verse URL itself from the reciter's base URL stored in
				// GhariInfo.
				downloadTask.execute("https://quran-pages.example/uthman/pages/page440");

				// Installed after execute. It replaces any earlier listener on the shared dialog,
				// so stop cancels only the task started last.
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});

			}
		});

		btnTen2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean IsFreeUser=!Utility.AyaKherides(getApplicationContext());
				if(IsFreeUser){
					PenActiveDialogClass pad=new PenActiveDialogClass(DownloadGhamediAudiosActivity.this);
					pad.show();
					return;
				}
				String current_ghari_img=GhariInfo.str_ghari(sp.getInt("ghariIndex", DefaultGhariIndex));
				boolean IsChildGhari=(current_ghari_img.equals("yusufkalou.jpg")||
						current_ghari_img.equals("junaid.jpg")||current_ghari_img.equals("buraiyyah.jpg"));
				if(IsChildGhari){
					Utility.alert(ctx, "قاریان خردسال فقط سوره های جزء سی را قرائت نموده اند","تایید");
					return;
				}

				Tenjoz=2;
				final DownloadTask downloadTask = new DownloadTask(DownloadGhamediAudiosActivity.this);
				downloadTask.execute("https://quran-pages.example/uthman/pages/page440");

				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});

			}
		});

		btnTen3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean IsFreeUser=!Utility.AyaKherides(getApplicationContext());
				if(IsFreeUser){
					PenActiveDialogClass pad=new PenActiveDialogClass(DownloadGhamediAudiosActivity.this);
					pad.show();
					return;
				}
				String current_ghari_img=GhariInfo.str_ghari(sp.getInt("ghariIndex", DefaultGhariIndex));
				boolean IsChildGhari=(current_ghari_img.equals("yusufkalou.jpg")||
						current_ghari_img.equals("junaid.jpg")||current_ghari_img.equals("buraiyyah.jpg"));
				if(IsChildGhari){
					Utility.alert(ctx, "قاریان خردسال فقط سوره های جزء سی را قرائت نموده اند","تایید");
					return;
				}
				Tenjoz=3;
				final DownloadTask downloadTask = new DownloadTask(DownloadGhamediAudiosActivity.this);
				downloadTask.execute("https://quran-pages.example/uthman/pages/page440");

				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});

			}
		});

		btnJuz30.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This button has no purchase check and no child-reciter check, so surahs 78 to
				// 114 can be fetched for any reciter.
				Tenjoz=30;
				final DownloadTask downloadTask = new DownloadTask(DownloadGhamediAudiosActivity.this);
				downloadTask.execute("https://quran-pages.example/uthman/pages/page440");

				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});

			}
		});


		//Download by Gooya
		btnTen1Gooya=(Button) findViewById(R.id.btnTen1Gooya);
		btnTen2Gooya=(Button) findViewById(R.id.btnTen2Gooya);
		btnTen3Gooya=(Button) findViewById(R.id.btnTen3Gooya);

		btnTen1Gooya.setTypeface(font_matn_farsi);
		btnTen2Gooya.setTypeface(font_matn_farsi);
		btnTen3Gooya.setTypeface(font_matn_farsi);

		btnTen1Gooya.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean IsFreeUser=!Utility.AyaKherides(getApplicationContext());
				if(IsFreeUser){
					PenActiveDialogClass pad=new PenActiveDialogClass(DownloadGhamediAudiosActivity.this);
					pad.show();
					return;
				}
				// Gooya downloads use ghari_gooya rather than ghariIndex, so only the purchase
				// check applies before Tenjoz is set.
				Tenjoz=1;
				final DownloadTaskGooya downloadTask = new DownloadTaskGooya(DownloadGhamediAudiosActivity.this);
				downloadTask.execute("https://quran-pages.example/uthman/pages/page440");

				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});

			}
		});

		btnTen2Gooya.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean IsFreeUser=!Utility.AyaKherides(getApplicationContext());
				if(IsFreeUser){
					PenActiveDialogClass pad=new PenActiveDialogClass(DownloadGhamediAudiosActivity.this);
					pad.show();
					return;
				}
				Tenjoz=2;
				final DownloadTaskGooya downloadTask = new DownloadTaskGooya(DownloadGhamediAudiosActivity.this);
				downloadTask.execute("https://quran-pages.example/uthman/pages/page440");

				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});

			}
		});

		btnTen3Gooya.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean IsFreeUser=!Utility.AyaKherides(getApplicationContext());
				if(IsFreeUser){
					PenActiveDialogClass pad=new PenActiveDialogClass(DownloadGhamediAudiosActivity.this);
					pad.show();
					return;
				}
				Tenjoz=3;
				final DownloadTaskGooya downloadTask = new DownloadTaskGooya(DownloadGhamediAudiosActivity.this);
				downloadTask.execute("https://quran-pages.example/uthman/pages/page440");

				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});

			}
		});






	}
	/**
	 * Looks up the current reciter's folder name and posts the label update to the UI thread. The
	 * file count itself is taken inside that runnable, which lets DownloadTask call this method
	 * from its worker thread after each verse.
	 */
	private void RefreshDownloadedTitle(){
		SharedPreferences sp = PreferenceManager
		.getDefaultSharedPreferences(this);;
		int ghariIndex=sp.getInt("ghariIndex", DefaultGhariIndex);
		final String strGhariFolder=GhariInfo.GetghariName(ghariIndex);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				textFilesNum.setText(Utility.GetDownloadedAyatByGhariFolderName(DownloadGhamediAudiosActivity.this, strGhariFolder)+" دانلود شده");
			}
		});


	}
	/**
	 * Replaces each ASCII digit with the Arabic-Indic digit at the same index (U+0660 to U+0669).
	 * For example, "114" becomes "١١٤", and all other characters pass through unchanged.
	 */
	private String EnglishToArabic( String s){
		String[] ArabicDigitsUnicode={"\u0660","\u0661","\u0662","\u0663","\u0664","\u0665","\u0666","\u0667","\u0668","\u0669"};
		String[] EngDigitsUnicode={"0","1","2","3","4","5","6","7","8","9"};
		for(int i=0;i<10;i++)
			s=s.replace(EngDigitsUnicode[i], ArabicDigitsUnicode[i]);
		return s;

	}
	/**
	 * Shows a focusable popup listing the reciters. Tapping one stores its index, URL and folder
	 * name, updates the header image and name, refreshes the downloaded count and then closes the
	 * popup.
	 */
	private void PopupListGhariha(){
		try{
			mPopupGharihaList = new PopupWindow(this);
			View view = getLayoutInflater().inflate(R.layout.popup_list_ghari, null);
			mPopupGharihaList.setContentView(view);
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/"+Utility.font_matn_farsi);
			mPopupGharihaList.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mPopupGharihaList.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			mPopupGharihaList.setOutsideTouchable(true);
			mPopupGharihaList.setFocusable(true);



			final GlobalClass globalVariable = (GlobalClass)getApplicationContext();
			ListView list_ghari=(ListView)view.findViewById(R.id.ghariFehrest);
			// A placeholder icon is repeated 45 times as the thumbnail array, and the adapter
			// receives it with the names from GhariInfo.SetGharihaNames.
			Integer[] DefaultThumb=new Integer[45];
			for(int i=0;i<45;i++)
				DefaultThumb[i]=R.drawable.ic_drawer;

			CustomListGhari adapter = new CustomListGhari(this, GhariInfo.SetGharihaNames(), DefaultThumb,R.layout.list_ghari2);

			list_ghari.setAdapter(adapter);
			list_ghari.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					//Set globalVariable
					globalVariable.ghari_url=GhariInfo.GetGhariUrl(position);
					SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(DownloadGhamediAudiosActivity.this);
					// The list position becomes ghariIndex, which is the key every task, refresh
					// and delete in this file reads back. Each of the three values is committed
					// separately.
					sp.edit().putInt("ghariIndex", position).commit();
					sp.edit().putString("ghariUrl", globalVariable.ghari_url).commit();
					sp.edit().putString("ghari", GhariInfo.GetghariName(position)).commit();

					//Get text from a ListView
					String ghari = (String) list_ghari.getItemAtPosition(position);
					TextView textview_ghari=(TextView)findViewById(R.id.textViewGhName);
					ImageView image_ghari = (ImageView) findViewById(R.id.imageViewGhari);

					InputStream is;
					try{
						is = getAssets().open("ghari/"+GhariInfo.str_ghari(sp.getInt("ghariIndex", DefaultGhariIndex)));
						Drawable d = Drawable.createFromStream(is, null);
						image_ghari.setImageDrawable(d);
						is.close();
					}catch(Exception ex){
					}


					// The list text is set and then at once replaced by the Persian name for the
					// stored index. The list text is still used for the toast.
					textview_ghari.setText(ghari);
					textview_ghari.setText(GhariInfo.GetGhariPersianName(sp.getInt("ghariIndex", DefaultGhariIndex)));
					GlobalClass gc=(GlobalClass)getApplicationContext();
					
					Toast.makeText(getApplicationContext(), ghari,
							Toast.LENGTH_LONG).show();

					// Runs before dismiss so the label shows the newly chosen reciter's count.
					RefreshDownloadedTitle();
					mPopupGharihaList.dismiss();
				}
			});
			mPopupGharihaList.showAtLocation(view, Gravity.CENTER, 0, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	 

	ProgressDialog mProgressDialog;
	Button btnTen1,btnTen2,btnTen3,btnJuz30,btnDeleteThisGhari,btnDeleteGooya;
	Button btnTen1Gooya,btnTen2Gooya,btnTen3Gooya;
	ImageView  imgGooya;TextView tvGooya;Spinner spinnerGooya;
	/**
	 * Asks for confirmation. Yes deletes the current reciter's files and then alerts and refreshes
	 * the count, while No leaves everything as it was.
	 */
	private void PromptDelete(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					DeleteGhariVoices();
					// The dialog click already runs on the UI thread, so this runnable runs at
					// once, after the deletion has finished.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utility.alert(DownloadGhamediAudiosActivity.this, "صوت ها حذف گردید", "تایید");
							RefreshDownloadedTitle();
						}
					});
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(DownloadGhamediAudiosActivity.this);
		builder.setMessage("آیا از حذف صوت های این قاری اطمینان دارید؟").setPositiveButton("بله", dialogClickListener)
		.setNegativeButton("خیر", dialogClickListener).show();
	}

	/**
	 * Deletes each entry directly inside filesDir/pen_tmp/audio/<reciter folder>/. The folder
	 * itself is kept and subfolders are not entered.
	 */
	private void DeleteGhariVoices(){
		SharedPreferences sp = PreferenceManager
		.getDefaultSharedPreferences(getApplicationContext());
		int ghariIndex=sp.getInt("ghariIndex", DefaultGhariIndex);

		GhariInfo.str_ghari(ghariIndex);
		final String ghari=GhariInfo.GetghariName(ghariIndex);

		File dir=new File(getApplicationContext().getFilesDir()+"/pen_tmp/audio/"+ghari+"/");
		// mkdirs makes sure the folder exists before it is listed. A folder that never held
		// downloads is simply empty, and the loop does nothing.
		dir.mkdirs();

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				System.out.println(children[i]);
				Log.d("fname", children[i]);
				new File(dir, children[i]).delete();

			}
		}
	}

	/**
	 * Same confirmation flow as PromptDelete, but it clears the gooya folder instead of the
	 * reciter folder.
	 */
	private void PromptDeleteGooya(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					DeleteGooyaVoices();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utility.alert(DownloadGhamediAudiosActivity.this, "صوت ها حذف گردید", "تایید");
							RefreshDownloadedTitle();
						}
					});
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(DownloadGhamediAudiosActivity.this);
		builder.setMessage("آیا از حذف صوت های این ترجمه ی گویا اطمینان دارید؟").setPositiveButton("بله", dialogClickListener)
		.setNegativeButton("خیر", dialogClickListener).show();
	}

	/**
	 * Uses ghari_gooya, so it clears the folder of whichever gooya the spinner last selected.
	 */
	private void DeleteGooyaVoices(){
		File dir=new File(getApplicationContext().getFilesDir()+"/pen_tmp/audio/"+ghari_gooya+"/");
		dir.mkdirs();

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				System.out.println(children[i]);
				Log.d("fname", children[i]);
				new File(dir, children[i]).delete();

			}
		}
	}



	/**
	 * Range selector written by the buttons and read by the tasks. 1, 2 and 3 give surahs 1–9,
	 * 10–29 and 30–114, and 30 gives 78–114 (in DownloadTask only). Any other value leaves both
	 * bounds at 0.
	 */
	int Tenjoz;
	/**
	 * Sends one request per verse for every reciter in GhariInfo.ghariha and stores each reported
	 * Content-Length, with a running number, in a per-reciter table of the verses database. The
	 * first exception's text becomes the alert.
	 */
	public class DownloadTaskAllSizes extends AsyncTask<String, Integer, String> {
		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private int ayatCount;
		private long fileLength;

		public DownloadTaskAllSizes(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {

			SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(getApplicationContext());
			int ghariIndex=sp.getInt("ghariIndex", DefaultGhariIndex);
			GhariInfo.str_ghari(ghariIndex);
			GhariInfo.GetghariName(ghariIndex);
			GlobalClass gc = ((GlobalClass)getApplicationContext());

			ayatCount=0;
			// The maximum is the verse total of all 114 surahs. Because fileCount restarts at 1
			// for each reciter, the bar fills again from the start for each reciter.
			ayatCount=Utility.GetAyatCount(1, 114);
			// The database is created and opened once, before the loop over reciters, and each
			// reciter gets its own table from CreateGhariTable.
			TestAdapter db=new TestAdapter(context,"verses");
			db.createDatabase();
			db.open();

			Log.d("fileSize","db opened");

			// store the size of every verse file of every reciter
			for(int i=0;i<GhariInfo.ghariha.length;i++){
				String ghari_folder=GhariInfo.GetghariName(i);
				Cursor tblExistsCursor=db.CreateGhariTable(ghari_folder);
				tblExistsCursor.close();
				Log.d("fileSize","Table "+ghari_folder+" created.");
				int fileCount=1;

				String ghari_url=GhariInfo.GetGhariUrl(i);
				final String msg=GhariInfo.GetghariName(i);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.setMessage(msg);					
						mProgressDialog.setProgress(0);}
				});

				for(int sura=1;sura<=114;sura++){
					for(int ayat=1;ayat<=Utility.GetSurahAyatNum(sura-1);ayat++){
						URL url;
						try {
							String audioPath=ghari_url+Utility.GetFileName(sura, ayat)+".mp3";
							url = new URL(audioPath);


							HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
							// Only the response headers are used here. getContentLength gives the
							// size without reading the body, and -1 is stored as it is when the
							// server sends no length.
							urlConnection.connect();

							fileLength = urlConnection.getContentLength();

							// fileCount numbers the verses 1, 2, 3 and onward within this
							// reciter's table, in surah-then-verse order.
							Cursor c=db.InsertVerseSize(ghari_folder, Utility.GetFileName(sura, ayat), fileCount, fileLength);

							fileCount++;
							publishProgress(fileCount);

							c.close();
						} catch (Exception e) {
							// Any failure stops the probing for all remaining reciters at once.
							return e.toString();
						} 
					}

				}				
			}			

			db.close();

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A partial wake lock keeps the CPU running while the screen is off, and it is
			// released in onPostExecute.
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(ayatCount);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result is the exception text, which is logged and shown. Null means every
			// reciter was probed.
			mWakeLock.release();
			mProgressDialog.dismiss();
			if (result != null){
				Log.d("fileSize", result);
				Utility.alert(DownloadGhamediAudiosActivity.this,result,"تایید");
			}
			else
			Utility.alert(DownloadGhamediAudiosActivity.this,"دانلود سایزها انجام شد","تایید");
		}

	}

	/**
	 * Downloads the current reciter's verse files for the Tenjoz range into
	 * filesDir/pen_tmp/audio/<folder>/, with one HTTPS request for each missing verse, and reports
	 * progress in verses.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private int ayatCount;
		private long fileLength;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {

			SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(getApplicationContext());
			int ghariIndex=sp.getInt("ghariIndex", DefaultGhariIndex);
			// The reciter is read once at the start, so picking another reciter during a run does
			// not change this task's URL or folder.
			final String ghari_url=GhariInfo.GetGhariUrl(ghariIndex);
			GhariInfo.str_ghari(ghariIndex);
			final String ghari=GhariInfo.GetghariName(ghariIndex);
			GlobalClass gc = ((GlobalClass)getApplicationContext());



			InputStream input = null;
			OutputStream output = null;
			HttpsURLConnection connection = null;

			URL url;

			ayatCount=0;
			String msg="";
			// the ranges are surah numbers
			int suraFrom=0,suraTo=0;
			// Example: Tenjoz 2 sets surahs 10 to 29, so the loop runs from surah 10 verse 1 to
			// the last verse of surah 29.
			if(Tenjoz==1){
				msg="در حال دانلود صوت های 10 جزء اوّل، لطفا تا اتمام دانلود صبور باشید";
				suraFrom=1;
				suraTo=9;
			}
			else if(Tenjoz==2){
				msg="در حال دانلود صوت های 10 جزء دوم، لطفا تا اتمام دانلود صبور باشید";
				suraFrom=10;
				suraTo=29;
			}
			else if(Tenjoz==3){
				msg="در حال دانلود صوت های 10 جزء سوم، لطفا تا اتمام دانلود صبور باشید";
				suraFrom=30;
				suraTo=114;
			}
			else if(Tenjoz==30){
				msg="در حال دانلود صوت های جزء سی اُم، لطفا تا اتمام دانلود صبور باشید";
				suraFrom=78;
				suraTo=114;
			}
			final String l_msg=msg;
			// doInBackground runs on a worker thread, so dialog changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.setMessage(l_msg);					
					mProgressDialog.setProgress(0);}
			});

			// ayatCount is the verse total for surahs suraFrom..suraTo and becomes the progress
			// bar maximum. Each verse adds exactly one to prog, whether it is skipped or
			// downloaded, so a complete run ends at ayatCount.
			ayatCount=Utility.GetAyatCount(suraFrom, suraTo);
			int prog=0;
			// GetSurahAyatNum takes a zero-based surah index, hence sura-1.
			for(int sura=suraFrom;sura<=suraTo;sura++)
				for(int ayat=1;ayat<=Utility.GetSurahAyatNum(sura-1);ayat++){

					File check=null;
					try{
						File dir=new File(context.getFilesDir()+"/pen_tmp/audio/"+ghari+"/");
						dir.mkdirs();

						// The local file name has no extension, while the request below adds .mp3
						// to the same GetFileName result.
						check=new File(context.getFilesDir()+"/pen_tmp/audio/"+ghari+"/"+Utility.GetFileName(sura, ayat));
						// files above 3000 bytes count as already downloaded
						if(check.exists()&&check.length()>3000){
							prog++;
							publishProgress(prog);
							continue;
						}
						String audioPath=ghari_url+Utility.GetFileName(sura, ayat)+".mp3";
						url = new URL(audioPath);

						HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
						// Kept in connection so the finally block can disconnect it, including on
						// the early returns below.
						connection = urlConnection;
						urlConnection.connect();

						// expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
						if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
							// A non-200 status returns before any file is opened, so no partial
							// file is left behind. The finally block still runs.
							return "Server returned HTTP " + urlConnection.getResponseCode()
							+ " " + urlConnection.getResponseMessage();
						}

						// might be -1: server did not report the length
						fileLength = urlConnection.getContentLength();

						input = urlConnection.getInputStream();
						// FileOutputStream truncates an existing small file (3000 bytes or less)
						// before the new body is written.
						output = new FileOutputStream(check);

						byte data[] = new byte[4096];
						int count;
						// The body is read in 4096-byte chunks, and isCancelled is checked once
						// per chunk, so a cancel takes effect within one read.
						while ((count = input.read(data)) != -1) {
							// stop when the task is cancelled; the part written is dropped
							if (isCancelled()) {
								input.close();
								check.delete();
								return null;
							}
							output.write(data, 0, count);
						}
						// drop a file whose size differs from the reported length, if one was reported
						if(fileLength!=-1&&fileLength!=check.length()&&check.exists())
							check.delete();

						// Example: a reported length of 52000 with 51800 bytes written deletes the
						// file, but prog still advances, and the verse is fetched again on the
						// next run.
						prog++;
						publishProgress(prog);

						// Called from the worker thread after each verse, and it posts the label
						// update to the UI thread itself.
						RefreshDownloadedTitle();
					} catch (Exception e) {
						// The first exception ends the whole run, and later verses are not tried.
						// onPostExecute shows only a generic network message, not this text. A verse
						// cut off here is dropped, so a later run fetches it again.
						if(check!=null)
							check.delete();
						return e.toString();
					} 
					finally {
						// Runs for every verse, including skipped verses and early returns. input,
						// output and connection still hold the last downloaded verse's objects, so
						// those are closed and disconnected again.
						try {
							if (output != null)
								output.close();
							if (input != null)
								input.close();
						} catch (IOException ignored) {
						}
						if (connection != null)
							connection.disconnect();
					}
				}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user 
			// presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(ayatCount);
			mProgressDialog.setProgress(progress[0]);
		}

		/**
		 * After a cancel, onPostExecute is not called, so the wake lock is released here. The stop
		 * button has already dismissed the dialog.
		 */
		@Override
		protected void onCancelled(String result) {
			if (mWakeLock != null && mWakeLock.isHeld())
				mWakeLock.release();
		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-null result shows the same message, whether it came from an HTTP status or
			// an exception.
			mWakeLock.release();
			mProgressDialog.dismiss();
			if (result != null){
				Utility.alert(DownloadGhamediAudiosActivity.this,"خطا هنگام دانلود. اتصال اینترنت را بررسی کنید و یا بعداً تلاش کنید",
						"تایید");
			}
			else {
				Utility.alert(DownloadGhamediAudiosActivity.this,"دانلود انجام شد","تایید");
				// Refreshes once more on success so the label matches the final count on disk.
				RefreshDownloadedTitle();
			}
		}
	}


	/**
	 * Shown in place of a download when AyaKherides returns false. Its upgrade button opens a
	 * purchase activity and then closes the dialog.
	 */
	public class PenActiveDialogClass extends Dialog {

		public Activity activity;
		public Dialog d;
		public Button upgrade,penInactive,review;

		public PenActiveDialogClass(Activity a) {
			super(a);
			this.activity = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try{
				// requestWindowFeature must be called before setContentView, so it comes first.
				requestWindowFeature(Window.FEATURE_NO_TITLE);// Removes title bar
				setContentView(R.layout.downloadha_pen_active_popup);
				upgrade =  findViewById(R.id.btn_upgrade);
					ImageView top_popup_pen_image = (ImageView) findViewById(R.id.imtop);
					top_popup_pen_image.setImageResource(R.drawable.popuptop);
		
					ImageView bottom_popup_pen_image = (ImageView) findViewById(R.id.imbottom);
					bottom_popup_pen_image.setImageResource(R.drawable.popupbottom);
				Typeface font_matn_farsi = Typeface.createFromAsset(activity.getAssets(), "fonts/"+Utility.font_matn_farsi);
				TextView txt_dia = (TextView) findViewById(R.id.txt_dia);
				txt_dia.setTypeface(font_matn_farsi);
				upgrade.setTypeface(font_matn_farsi);			
				upgrade.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent=new Intent(activity.getApplicationContext(),BuyQuranFarsiActivity.class);

						// Utility.market decides which purchase activity opens, and
						// BuyQuranFarsiActivity is the default.
						if(Utility.market == "zarrinpal")
							intent=new Intent(activity.getApplicationContext(),BuyQuranFarsiActivityZarCustomTab.class);
						// Dialog has no startActivity, so this call goes to the enclosing
						// activity.
						startActivity(intent);
						dismiss();
					}
				});
			}catch(Exception e){e.printStackTrace();
			}
			 
		}
	} 


	/**
	 * Left-pads to three digits: 7 gives "007", 42 gives "042" and 114 stays "114". Zero and
	 * negative values take the first branch, so -5 gives "00-5".
	 */
	private String Str_Page(int i){
		String page="";
		if(i<10)
			page="00"+String.valueOf(i);
		else if(i>9&&i<100)
			page="0"+String.valueOf(i);
		else if(i>99)
			page=String.valueOf(i);
		return page;
	}

	/**
	 * Runs the same skip, stream and progress loop as DownloadTask, but for the gooya folder, with
	 * the URL built from ghari_gooya. It maps only Tenjoz 1, 2 and 3, which are the only values
	 * the gooya buttons set.
	 */
	public class DownloadTaskGooya extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private int ayatCount;
		private int fileLength;

		public DownloadTaskGooya(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {

			// ghariIndex is read here, but the folder and URL below depend only on ghari_gooya.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DownloadGhamediAudiosActivity.this );
			int ghariIndex=sp.getInt("ghariIndex", DefaultGhariIndex);
			GhariInfo.str_ghari(ghariIndex);
			GhariInfo.GetghariName(ghariIndex);
			GlobalClass gc = ((GlobalClass)getApplicationContext());



			InputStream input = null;
			OutputStream output = null;
			HttpsURLConnection connection = null;

			URL url;

			ayatCount=0;
			String msg="";
			// the ranges are surah numbers
			int suraFrom=0,suraTo=0;
			if(Tenjoz==1){
				msg="در حال دانلود ترجمه گویا 10 جزء اوّل، لطفا تا اتمام دانلود صبور باشید";
				suraFrom=1;
				suraTo=9;
			}
			else if(Tenjoz==2){
				msg="در حال دانلود ترجمه گویا 10 جزء دوم، لطفا تا اتمام دانلود صبور باشید";
				suraFrom=10;
				suraTo=29;
			}
			else if(Tenjoz==3){
				msg="در حال دانلود ترجمه گویا 10 جزء سوم، لطفا تا اتمام دانلود صبور باشید";
				suraFrom=30;
				suraTo=114;
			}
			final String l_msg=msg;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.setMessage(l_msg);					
					mProgressDialog.setProgress(0);}
			});

			ayatCount=Utility.GetAyatCount(suraFrom, suraTo);
			int prog=0;
			for(int sura=suraFrom;sura<=suraTo;sura++)
				for(int ayat=1;ayat<=Utility.GetSurahAyatNum(sura-1);ayat++){

					File check=null;
					try{
						// Read from the field on every verse rather than once at the start of the
						// run.
						String gooyaFolderName =ghari_gooya;

						File dir=new File(context.getFilesDir()+"/pen_tmp/"+"audio"+"/"+gooyaFolderName+"/");
						dir.mkdirs();

						check=new File(context.getFilesDir()+"/pen_tmp/audio/"+gooyaFolderName+"/"+Utility.GetFileName(sura, ayat));
						// files above 3000 bytes count as already downloaded
						if(check.exists()&&check.length()>3000){
							prog++;
							publishProgress(prog);
							continue;
						}
						// Unlike DownloadTask, the base URL is fixed here and the gooya folder
						// name forms the last path segment before the verse file.
						String audioPath="https://translations.example/data/translations/" +gooyaFolderName+"/"+ Utility.GetFileName(sura, ayat)+".mp3";
						
						url = new URL(audioPath);

						HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
						connection = urlConnection;
						urlConnection.connect();

						// expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
						if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
							return "Server returned HTTP " + urlConnection.getResponseCode()
							+ " " + urlConnection.getResponseMessage();
						}

						// might be -1: server did not report the length
						fileLength = urlConnection.getContentLength();
						// local file already has the server's size
				if(fileLength==check.length()){
						// Only files of 3000 bytes or less reach this point, and one whose length
						// equals the reported length is counted without reading the body. A length
						// of -1 never matches, because File.length is never negative.
						prog++;
						publishProgress(prog);
						continue;
						}
						input = urlConnection.getInputStream();
					
						output = new FileOutputStream(check);

						byte data[] = new byte[4096];
						int count;
						while ((count = input.read(data)) != -1) {
							// stop when the task is cancelled; the part written is dropped
							if (isCancelled()) {
								input.close();
								check.delete();
								return null;
							}
							output.write(data, 0, count);
						}
						 

						prog++;
						publishProgress(prog);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					} catch (Exception e) {
						// a verse cut off here is dropped, so a later run fetches it again
						if(check!=null)
							check.delete();
						// As in DownloadTask, the first failure ends the whole run, and the
						// generic error alert follows.
						return e.toString();
					} 
					finally {
						try {
							if (output != null)
								output.close();
							if (input != null)
								input.close();
						} catch (IOException ignored) {
						}
						if (connection != null)
							connection.disconnect();
					}
				}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user 
			// presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(ayatCount);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onCancelled(String result) {
			if (mWakeLock != null && mWakeLock.isHeld())
				mWakeLock.release();
		}

		@Override
		protected void onPostExecute(String result) {
			// Same ending as DownloadTask, except that the downloaded-count label is not
			// refreshed.
			mWakeLock.release();
			mProgressDialog.dismiss();
			if (result != null){
				Utility.alert(DownloadGhamediAudiosActivity.this,"خطا هنگام دانلود. اتصال اینترنت را بررسی کنید و یا بعداً تلاش کنید","تایید");
			}
			else
				Utility.alert(DownloadGhamediAudiosActivity.this,"دانلود انجام شد","تایید");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here and nothing else happens.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends Fragment {
		public PlaceholderFragment() {
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated with attachToRoot false, so the fragment manager attaches the returned view
			// to the container.
			View rootView = inflater.inflate(
					R.layout.fragment_download_qaudios, container, false);
			return rootView;
		}
	}
}
