/*
 * Shows the commentary (tafsir) text for the verse position stored in preferences, letting the
 * user pick one of three commentaries from an action-bar dropdown and fetching a missing
 * commentary database on request. onCreate builds the dropdown and the progress dialog, then calls
 * RefreshPage, which reads the chosen key and verse from default SharedPreferences, checks the
 * database file by its exact size, and either renders text through one of three reader methods or
 * asks to download. A dropdown pick goes through onNavigationItemSelected to TafsirChanged, which
 * saves the key and index and refreshes. DownloadTask fetches a zip with resumable ranges, unpacks
 * it off the UI thread, deletes it and restarts the activity, while ResetTafsirMenu puts back the
 * last good selection after a declined or failed download. The preference keys "tafsir" and
 * "TafsirIndex" are kept paired, with index 0 to 3 mapping to none, nemo, almiz and nur.
 */
package ir.calvotra.quranpen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TafsirIndexActivity extends AppCompatActivity implements
		ActionBar.OnNavigationListener {

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * current dropdown position.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	private String[] radif, fehrest_ayat;

	/**
	 * Verse position loaded in RefreshPage from preferences, each defaulting to 1; soraID and
	 * ayaNum choose the row each reader method queries.
	 */
	private int pnum, soraID, ayaNum;

	TextView tvTafsir;

	private Context context;
	private ListView ayahListView;

	/**
	 * tafsir_db is the key currently chosen; prev_tafsir_db and prev_tafsir_index hold the
	 * fallback that ResetTafsirMenu writes back, so until some database has been shown a reset
	 * restores these initial values.
	 */
	private String tafsir_db = "none",
			prev_tafsir_db = "hich";
	int prev_tafsir_index = 0;

	ProgressDialog mProgressDialog;
	/**
	 * Total size expected for the zip, written by DownloadTask on its background thread and read
	 * in onProgressUpdate as the dialog maximum.
	 */
	public long fileLength;
	public int[] tafsirID;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_tafsir_index);
		Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

		// Set up the action bar to show a dropdown list.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		// The order of the dropdown items must match the switch in TafsirChanged and the indices 1
		// to 3 recorded in RefreshPage.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Set up the dropdown list navigation in the action bar.
		actionBar.setListNavigationCallbacks(
				// Specify a SpinnerAdapter to populate the dropdown list.
				new ArrayAdapter<String>(actionBar.getThemedContext(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1, new String[] {"انتخاب تفسیر",
                                getString(R.string.title_tafsir1),
                                getString(R.string.title_tafsir2),
                                "تفسیر نور"
                        }), this);

		// The saved index is also kept as prev_tafsir_index, so a reset before any database is
		// shown returns the dropdown to this same entry.
		actionBar.setSelectedNavigationItem(prev_tafsir_index = PreferenceManager
				.getDefaultSharedPreferences(this).getInt("TafsirIndex", 0));

		// initialize download dialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("در حال دانلود فایل، لطفا تا اتمام دانلود صبور باشید");
		// Stays indeterminate until onProgressUpdate has real sizes; not cancelable, so only the
		// stop button below ends the dialog.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);

		// cancel() fires the OnCancelListener set in Download_File, which cancels the running
		// task; ResetTafsirMenu then returns the dropdown to the last good choice.
		mProgressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, "توقف دانلود",
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mProgressDialog.cancel();
						ResetTafsirMenu();
					}
				});

		RefreshPage();
	}

	public View getActionBarView() {
		// getIdentifier returns 0 when the platform has no id by that name.
		int actionbarView_id = getResources().getIdentifier("action_bar_container", "id", "android");
		return getWindow().getDecorView().findViewById(actionbarView_id);
	}                  
	
	/**
	 * Writes the fallback key and index back to preferences before reselecting; when the selection
	 * actually changes, the navigation callback runs TafsirChanged and so refreshes the page.
	 */
	public void ResetTafsirMenu() {
        ActionBar actionBar = getSupportActionBar();
		// commit() writes synchronously, so a RefreshPage that runs right after reads the restored
		// values.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("tafsir", prev_tafsir_db).commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("TafsirIndex", prev_tafsir_index).commit();
		actionBar.setSelectedNavigationItem(prev_tafsir_index);
	}

	private void RefreshPage() {
		// File_Exists and the reader methods build paths from context, so RefreshPage has to run
		// before any of them.
		context = TafsirIndexActivity.this;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		tafsir_db = prefs.getString("tafsir", "none");
		int tafsir_index = prefs.getInt("TafsirIndex", 0);
		pnum = prefs.getInt("pnum", 1);
		soraID = prefs.getInt("soraID", 1);
		ayaNum = prefs.getInt("ayaNum", 1);

		GlobalClass mGlobalClass = (GlobalClass) getApplicationContext();

		tvTafsir = findViewById(R.id.textViewTafsir);
		Typeface arabicTF = Typeface.createFromAsset(getAssets(), "fonts/"+ Utility.font_matn_farsi);
		tvTafsir.setTypeface(arabicTF);
		// Default prompt, replaced below only when a database is present and the key is one of the
		// three commentaries.
		tvTafsir.setText("از فهرست بالا، یکی از تفاسیر را انتخاب نمایید");

		// show the selected tafsir if its database is present, otherwise offer to download it
		if (File_Exists())
		{
			String tafsirText = "از فهرست بالا، یکی از تفاسیر را انتخاب نمایید";

			// A key of "none" passes File_Exists but matches no branch, so the prompt stays; each
			// successful branch records its key and dropdown index as the fallback for later
			// resets.
			if (tafsir_db.equals("nemo")) {
				tafsirText = GetNemo_Tafsir();
				prev_tafsir_db = tafsir_db;
				prev_tafsir_index = 1;
			} else if (tafsir_db.equals("almiz")) {
				tafsirText = GetAlmiz_Tafsir();
				prev_tafsir_db = tafsir_db;
				prev_tafsir_index = 2;
			} else if (tafsir_db.equals("nur")) {
				tafsirText = GetNur_Tafsir();
				prev_tafsir_db = tafsir_db;
				prev_tafsir_index = 3;
			}
			// A reader that could not open its database returns null, which leaves the view empty.
			tvTafsir.setText(tafsirText);
		} else if(!tafsir_db.equals("none")) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						//Yes button clicked
						Download_File();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						ResetTafsirMenu();
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The question is picked per key; any other key gives an empty message.
			String msg_download = tafsir_db.equals("nemo") ? "آیا مایل به دانلود و اضافه شدن تفسیر 27 جلدی نمونه با حجم 9 مگابایت به برنامه هستید؟"
					: tafsir_db.equals("almiz") ? "آیا مایل به دانلود و اضافه شدن تفسیر 20 جلدی المیزان با حجم 8 مگابایت به برنامه هستید؟"
					: tafsir_db.equals("nur") ? "آیا مایل به دانلود و اضافه شدن تفسیر نور (استاد قرائتی) با حجم 8 مگابایت به برنامه هستید؟"
					: "";
			builder.setMessage(msg_download).setPositiveButton("بله", dialogClickListener)
					.setNegativeButton("خیر", dialogClickListener).show();
		}
	}
	
	private void Download_File() {
		DownloadTask downloadTask = new DownloadTask(TafsirIndexActivity.this);
		downloadTask.execute("https://downloads.example/QuranFullPage/pages/page440");
		// The listener is attached after execute, and it only acts when the dialog is cancelled
		// through its stop button.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});
	}

	/**
	 * Waits 200 ms on a new thread, unpacks almiz.zip into its own directory, then restarts the
	 * activity so RefreshPage runs again.
	 */
	private void WaitThenUnzip(){
		final Thread thread = new Thread() {
            @Override
			public void run() {
				try {
					sleep(200);
					String outsideStorageDir = context.getFilesDir()
							+ "/ExampleStudio/QuranFullPage/tfs/";
					String zipFile = outsideStorageDir + "almiz.zip";

					UnzipAlmizan(zipFile, outsideStorageDir);

					Intent intent = getIntent();
					finish();
					startActivity(intent);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}; thread.start();
	}

	private void UnzipAlmizan(String zipFile, String outsideStorageDir){
		ZipInputStream unzipStream = null;
		FileOutputStream fileOutStream = null;
		try {

			File zipFileObj = new File(zipFile);
			// The zip's canonical path must begin with the path string passed in, or nothing is
			// extracted; DownloadTask passes getCanonicalPath() and so passes this check, while a
			// path holding ".." or a symlink returns early.
			String targetDirectory = zipFileObj.getCanonicalPath();

			if(!targetDirectory.startsWith(zipFile))
				return;

			String canonicalOutDir = new File(outsideStorageDir).getCanonicalPath();

			FileInputStream zipFileStream = new FileInputStream(zipFileObj);
			unzipStream = new ZipInputStream(
					zipFileStream);
			ZipEntry zipEntryObj = null;
			while ((zipEntryObj = unzipStream.getNextEntry()) != null) {
				Log.d("Unzip", "Unzipping " + zipEntryObj.getName()
						+ " at " + outsideStorageDir);

				// skip entries that would end up outside the target directory
				String entryPath = new File(outsideStorageDir, zipEntryObj.getName()).getCanonicalPath();
				// For example an entry named "../x.db" resolves to the parent of the output
				// directory, fails this prefix test and is skipped.
				if (!entryPath.startsWith(canonicalOutDir + File.separator))
					continue;

				// Directory entries only create folders; file entries are copied below in
				// 1024-byte chunks until read returns -1.
				if (zipEntryObj.isDirectory()) {
					hanldeDirectory(zipEntryObj.getName(),
							outsideStorageDir);
					continue;
				}
				// fileOutStream is kept outside the loop so the finally block can close the last
				// file if copying throws partway.
				fileOutStream = new FileOutputStream(
						outsideStorageDir + "/" + zipEntryObj.getName());
				BufferedOutputStream bufferOutStream = new BufferedOutputStream(
						fileOutStream);
				byte[] b = new byte[1024];
				int n;
				while ((n = unzipStream.read(b)) != -1) {
					bufferOutStream.write(b, 0, n);
				}
				unzipStream.closeEntry();
				bufferOutStream.close();
				fileOutStream.close();
			}
			unzipStream.close();
			Log.d("Unzip", "Unzipping complete. path :  "
					+ outsideStorageDir);
		} catch (Exception e) {
			Log.d("Unzip", "Unzipping failed");
			e.printStackTrace();
		} finally {
			try {
				if (fileOutStream != null)
					fileOutStream.close();
				if (unzipStream != null)
					unzipStream.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Joins the two strings without a separator, so outsideStorageDir must end in "/", as both
	 * directories built in this class do.
	 */
	public void hanldeDirectory(String dir, String outsideStorageDir) {
		File f = new File(outsideStorageDir + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * "none" counts as present so RefreshPage shows its prompt without offering a download; a
	 * database counts only when its byte length equals the exact value compared for its key, so a
	 * partial or different file returns false and a download is offered.
	 */
	private boolean File_Exists(){
		if(tafsir_db.equals("none"))
			return true;

		File dbFile = new File(context.getFilesDir() + "/pen_tmp/tfs/" + tafsir_db + ".db");
		if (dbFile.exists()) {
			if (tafsir_db.equals("almiz") && dbFile.length() == 29491200) {
				return true;
			}
			if (tafsir_db.equals("nur") && dbFile.length() == 29399040){
				return true;
			}
			if (tafsir_db.equals("nemo") && dbFile.length() == 47415296){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Rows whose Tafsir contains "#" have no text of their own, so the loop steps back one ayah at
	 * a time, prepending each Title, until it reaches a row with text. For example, if ayahs 5 and
	 * 4 hold "#" and ayah 3 holds text, the result is Title3+Title4+Title5, a newline, then ayah
	 * 3's text.
	 */
	private String GetNemo_Tafsir() {
		TestAdapter mDBHelper = new TestAdapter(this);
		File dbFile = new File(context.getFilesDir() + "/pen_tmp/tfs/nemo.db");
		try {
			mDBHelper.open(dbFile);
		} catch (Exception e) {
			// Opening failed: tell the user and return null, which RefreshPage shows as empty
			// text.
			Toast.makeText(this, "جهت استفاده از تفسیر، فضای کافی در دستگاه شما وجود ندارد. باید مقداری از فضای دستگاه خود را خالی کرده و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
			return null;
		}

		String title = "";
		int ayahNumber = ayaNum;
		Cursor mCursor = mDBHelper.getTafsirOfAyah(soraID, ayahNumber);
		String tafsirText="", tfTmp;
		int is_ok=0;

		while (is_ok==0)
		{
			tfTmp = Utility.GetColumnValue(mCursor, "Tafsir");
			if (tfTmp.contains("#")){
				title = Utility.GetColumnValue(mCursor, "Title") + title ;
				mCursor.close();
				mCursor = mDBHelper.getTafsirOfAyah(soraID, --ayahNumber);
			}
			else{
				is_ok = 1;
				tafsirText = tfTmp;
			}
		}

		title = Utility.GetColumnValue(mCursor, "Title") + title;
		mCursor.close();

		tafsirText = title + "\n" + tafsirText;
		// Closed only after its last cursor is closed.
		mDBHelper.close();
		return tafsirText;
	}

	private String GetAlmiz_Tafsir() {
		TestAdapter mDBHelper = new TestAdapter(this);
		File dbFile = new File(context.getFilesDir() + "/pen_tmp/tfs/almiz.db");
		try {
			mDBHelper.open(dbFile);
		} catch (Exception e) {
			Toast.makeText(this, "جهت استفاده از تفسیر، فضای کافی در دستگاه شما وجود ندارد. باید مقداری از فضای دستگاه خود را خالی کرده و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
			return null;
		}

		// Unlike the other readers, this database is queried with a single number from
		// Utility.GetRealAyahNumber rather than sura and ayah.
		Cursor mCursor = mDBHelper.getTafsirOfAyah(Utility.GetRealAyahNumber(soraID, ayaNum));
		mDBHelper.close();
		String tafsirText = Utility.GetColumnValue(mCursor, "Tafsir");
		mCursor.close();
		return tafsirText;
	}

	private String GetNur_Tafsir() {
		TestAdapter mDBHelper = new TestAdapter(this);
		File dbFile = new File(context.getFilesDir() + "/pen_tmp/tfs/nur.db");
		try {
			mDBHelper.open(dbFile);
		} catch (Exception e) {
			Toast.makeText(this, "جهت استفاده از تفسیر، فضای کافی در دستگاه شما وجود ندارد. باید مقداری از فضای دستگاه خود را خالی کرده و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
			return null;
		}

		Cursor mCursor = mDBHelper.getTafsirOfAyahNur(soraID, ayaNum);
		mDBHelper.close();
		String Aye, Translate, Nokte="", Payam="";

		// Backslashes are removed from verse and translation, while in notes and messages below
		// they become line breaks.
		Aye = Utility.GetColumnValue(mCursor, "Aye").replaceAll("n", " ").replaceAll("\\\\","");
		Translate = Utility.GetColumnValue(mCursor, "TAye").replaceAll("n", " ").replaceAll("\\\\","");


		Aye = "آیات :\n" + Aye;
		Translate = "\nترجمه :\n" + Translate;
		Aye = Aye + Translate;

		// The notes and messages headings are always added; their bodies only when the column is
		// not null. isNull checks positions 5 and 6, so the column order of the query decides
		// which fields gate these sections.
		Aye = Aye + "\n\nنکته ها :\n";
		if (!mCursor.isNull(5))
		{
			Nokte = Utility.GetColumnValue(mCursor, "Nokte").replaceAll("n", " ").replaceAll("\\\\","\n");
			Aye = Aye + Nokte;
		}

		Aye = Aye + "\n\n پیام ها : \n";
		if (!mCursor.isNull(6))
		{
			Payam = Utility.GetColumnValue(mCursor, "Payam").replaceAll("n", " ").replaceAll("\\\\","\n");
			Aye = Aye + Payam;
		}
		mCursor.close();

		return Aye;
	}

	public Boolean checkBuy(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns true only when the stored "essedes" value, defaulting to "hich", matches the
		// built string, which String.matches treats as a regular expression.
		String essedes = "essed" + Utility.IMEINumber;

		if(pref.getString("essedes", "hich").matches(essedes))
			return true;
		else return false;
	}

	/**
	 * Swaps each ASCII digit for its Arabic-Indic form one digit at a time, so "12" becomes "١٢".
	 */
	private String EnglishToArabic(String input){
		String[] enor = {"0", "1","2","3","4","5","6","7","8","9"};
		String[] arnd = {"٠", "١","٢","٣","٤","٥","٦","٧","٨","٩"};

		for(int i=0;i<10;i++)
			input = input.replace(enor[i], arnd[i]);
		return input;
	}

	private void TafsirChanged(int position){
		// The outgoing key becomes the fallback first; a position outside 0 to 3 leaves tafsir_db
		// unchanged while still saving the position as the index.
		prev_tafsir_db = tafsir_db;

        switch (position) {
            case 0:
                tafsir_db = "none";
                break;
            case 1:
                tafsir_db = "nemo";
                break;
            case 2:
                tafsir_db = "almiz";
                break;
            case 3:
                tafsir_db = "nur";
                break;
        }

		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("tafsir", tafsir_db).commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("TafsirIndex", position).commit();

		RefreshPage();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			// The restored index goes through onNavigationItemSelected like a user pick.
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tafsir_index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

		if (id == R.id.action_tafsir_help) {
			displayPopupHelp(getActionBarView());
			return true;
        }	
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the help popup once, on the first selection ever, then marks "tfsFirstHelp" so it
	 * never appears on its own again.
	 */
	public boolean onNavigationItemSelected(int position, long id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean firstLaunch = prefs.getBoolean("tfsFirstHelp", false);
		if(!firstLaunch) {
			displayPopupHelp(getActionBarView());
			prefs.edit()
					.putBoolean("tfsFirstHelp", true)
					.commit();
		}

        // When the given dropdown item is selected, show its contents in the container view.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mcontainer, PlaceholderFragment.newInstance(position + 1))
				.commit();
		// The selection made while the activity opens is skipped here; every later one reloads the
		// page through TafsirChanged.
		if(done_first_show)
			TafsirChanged(position);
		done_first_show = true;
		return true;
	}

	private void displayPopupHelp(View view) {
		try {
			PopupWindow	pwindo = new PopupWindow(this);
			View layout = getLayoutInflater().inflate(R.layout.popup_help_tafsir, null);
			pwindo.setContentView(layout);

			// Both help text views get the same Persian font used for the commentary text.
			Typeface arabicTF = Typeface.createFromAsset(context.getAssets(), "fonts/"+ Utility.font_matn_farsi);
			TextView tv;
			tv = (TextView)pwindo.getContentView().findViewById(R.id.tvhelp1);
			tv.setTypeface(arabicTF);
			tv = (TextView)pwindo.getContentView().findViewById(R.id.tvhelp3);
			tv.setTypeface(arabicTF);

			pwindo.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			pwindo.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			pwindo.setOutsideTouchable(true);
			pwindo.setFocusable(true);
			// Focusable and touchable outside, so a tap outside or the back key dismisses it; any
			// exception in building or showing it is swallowed.
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

		} catch (Exception e) {

		}
	}

	/**
	 * Per instance, so the initial selection of every opening (also the restart done on a finished
	 * download) is kept from TafsirChanged; onCreate's RefreshPage already shows it.
	 */
	private boolean done_first_show = false;
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * The framework needs a public no-argument constructor to recreate the fragment; its
		 * arguments carry the dropdown position plus one.
		 */
		public PlaceholderFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int tafsirIndex) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, tafsirIndex);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_tafsir_index, container, false);
			return rootView;
		}
	}

	/**
	 * Inner, non-static task, so it reads tafsir_db, fileLength and mProgressDialog from the
	 * enclosing activity.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream input = null;
			RandomAccessFile raf = null;

			HttpURLConnection connection = null;
			try {
				// Same directory File_Exists checks, so the unpacked database lands where
				// RefreshPage looks for it.
				String destinationDir = context.getFilesDir() + "/pen_tmp/tfs/";
				File file = new File(destinationDir);
				file.mkdirs();
				File outputFile = new File(destinationDir + tafsir_db + ".zip");

				URL url = new URL("https://downloads.example/qpen/tfs/" + tafsir_db + ".zip");

				connection = (HttpURLConnection) url.openConnection();

				Long downloadedLength = 0l;// Bytes downloaded until now
				// A leftover partial zip is resumed: with 3000000 bytes on disk the request asks
				// for "bytes=3000000-".
				if (outputFile.exists()) {
					// Set range request header
					connection.setAllowUserInteraction(true);
					connection.setRequestProperty("Range", "bytes=" + outputFile.length() + "-");
				}

				connection.setConnectTimeout(14 * 1000);
				connection.setReadTimeout(50 * 1000);
				connection.connect();

				// Any non-2xx code returns a message; onPostExecute treats every non-null result
				// as failure.
				if (connection.getResponseCode() / 100 != 2) {
					// Server response is not in 2xx, it means there is a
					// problem!
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				String contentRangeRequestIsSuccessful = connection
						.getHeaderField("content-range");

				if (contentRangeRequestIsSuccessful != null) {
					// substring(6) drops the leading "bytes " so the first number is the start
					// offset: "bytes 3000000-8999999/9000000" gives 3000000.
					String[] rangeParts = contentRangeRequestIsSuccessful
							.substring(6).split("-");
					downloadedLength = Long.valueOf(rangeParts[0]);
				}

				if (contentRangeRequestIsSuccessful == null
						&& outputFile.exists()) {
					// Server ignored our range request and will send whole file
					// Delete the incomplete file from device. If we don't, we
					// will end up appending the response to the incomplete data
					outputFile.delete();
				}

				// this will be useful and will be used later to display
				// progress to user
				fileLength = connection.getContentLength() + downloadedLength;

				// this will be useful to save the file
				input = new BufferedInputStream(connection.getInputStream());

				// append the downloaded bytes at the end of the partial file
				raf = new RandomAccessFile(outputFile, "rw");
				// Offset 0 for a fresh download, so writing starts at the file's beginning.
				raf.seek(downloadedLength);

				// now start downloading remaining bytes
				byte data[] = new byte[1024];

				int read = 0,actualBytesDownloaded=0;

				/*
				 * Below code will track the download progress. variable
				 * actualBytesDownloaded will hold that number. We need long
				 * if the file is > 2GB.
				 */
				while ((read = input.read(data, 0, 1024)) != -1) {// download the
					// file until it
					// reaches end
					if(actualBytesDownloaded==8161972){//specified file size in bytes
						break;
					}else {
						downloadedLength += read;//indicate the downloaded length
						// intValue is what publishProgress and the dialog take, since both use
						// int.
						actualBytesDownloaded=downloadedLength.intValue();
						if (fileLength > 0) {
							// send the progress to update dialog or progress bar
							publishProgress(actualBytesDownloaded);
						}
						raf.write(data, 0, read);
					}
				}
				// Unpack the zip into its own folder here, off the UI thread, then delete it: kept
				// whole, it would make the next download ask for a range past its end.
				UnzipAlmizan(outputFile.getCanonicalPath(), destinationDir);
				outputFile.delete();
				return null;
			} catch (Exception e) {
				// Any exception becomes the result string, which onPostExecute reports as a
				// failure.
				return e.toString();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		// Before starting the download we will be showing
		// a progress dialog to the user
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context
					.getSystemService(POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the download continues with the
			// screen off. It is released in onPostExecute or onCancelled.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			// Runs on the UI thread before doInBackground starts, so the dialog is up while bytes
			// arrive.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Switches to a real bar once the first chunk arrives; the maximum is fileLength cast
			// to int.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax((int) fileLength);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Released first so the wake lock is not held while the result is handled.
			mWakeLock.release();
			mProgressDialog.dismiss();
			// On failure, the previous tafsir is restored and the page reloaded. On success, the
			// zip was unpacked in doInBackground and the activity is restarted so RefreshPage finds
			// the database.
			if (result != null) {
				Toast.makeText(
						context,
						"خطا هنگام دانلود. اتصال اینترنت را بررسی کنید و یا بعداً تلاش کنید",
						Toast.LENGTH_LONG).show();

				ResetTafsirMenu();
				RefreshPage();
			} else {
				Toast.makeText(context, "دانلود انجام شد، برای آماده سازی اولیه کمی صبر کنید...",
						Toast.LENGTH_LONG).show();

				// Finishing and restarting with the same intent runs onCreate again, whose
				// RefreshPage now finds the unpacked database.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls this instead of onPostExecute after cancel, so the wake lock is
			// released here; the stop button has already dismissed the dialog and reset the menu.
			mWakeLock.release();
		}
	}
}
