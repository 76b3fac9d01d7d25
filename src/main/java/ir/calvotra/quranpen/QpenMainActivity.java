/*
 * Runs the main browsing screen, where three animated lists let the reader pick a surah, a juz or
 * a page. Each pick writes the target page into the shared GlobalClass object and into default
 * preferences under LastReadingPage, then opens QPageActivity; surahs flagged in Surah_3D first
 * get a popup offering a 3D view instead. onCreate sets up the drawer, hides the feature panel,
 * starts AppsNotifierService, loads the surah names and fills the lists through RefreshLists,
 * which the search box calls again on every edit. A one-second AsyncTask then picks which one-time
 * intro to show. Back opens an exit dialog with store links, sharing and an upgrade button gated
 * by checkBuy.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.ronash.pushe.Pushe;

import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;

public class QpenMainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	GlobalClass globalVariable;
	/**
	 * Symbolic surah labels, replaced in onCreate by the Utility result; index i lines up with
	 * surahNames[i].
	 */
	public String[] surehaSymbolic = null;
	/**
	 * Scratch list for search matches; it is emptied again once each filtered adapter has been
	 * built.
	 */
	public ArrayList<String> surehaSymbolicList = new ArrayList<String>();
	private String[] surahNames;
	public ArrayList<String> surahNamesList = new ArrayList<String>();
	/**
	 * One flag per surah, indexed by zero-based surah number and filled by Make3D; true rows get
	 * the 3D badge and the 3D popup.
	 */
	boolean[] Surah_3D = new boolean[114];
	public ArrayList<Boolean> Surah_3DList = new ArrayList<Boolean>();
	/**
	 * Maps a row of the filtered surah list to its zero-based surah index; while it is empty, row
	 * position and surah index are taken to be the same.
	 */
	public ArrayList<Integer> SurehaPositionList = new ArrayList<Integer>();
	private Context context;
	/**
	 * Effect codes handed to JazzyListView.setTransitionEffect for the surah, juz and page lists.
	 */
	private int surahEffect = 1;
	private int jozhaEffect = 9;
	private int pageEffect = 13;
	private JazzyListView jazzySurahListView;
	private JazzyListView jazzyJozhaListView;
	private JazzyListView jazzyPageListView;
	public String[] jozha = null;
	public String[] pageha = null;
	ImageView imSurah, imkhavas;
	/**
	 * Latest search text with yeh normalised; RefreshLists filters on this field.
	 */
	protected String txtSearch;
	/**
	 * Feature panel, faded in only on first launch and faded out by its OK button.
	 */
	FrameLayout mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_qpen_main);
		Pushe.initialize(this, false);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		// Fills Surah_3D before any list row asks for it.
		Make3D();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));


		mMenu = (FrameLayout) findViewById(R.id.popup_element_app_features);
		// Kept hidden until DelayForShowLastChanges decides whether this is the first launch.
		mMenu.setVisibility(View.GONE);
		// TextViews details
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bzar.ttf");
		TextView tvTitle =(TextView)findViewById(R.id.tvFeatureTitle);
		TextView tvDetail =(TextView)findViewById(R.id.tvFeatureDetails);
		Button btnOK = (Button)findViewById(R.id.buttonOK);
		tvTitle.setTypeface(tf);
		tvDetail.setTypeface(tf);
		btnOK.setTypeface(tf);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				fadeOutAnimation();

			}
		});

		// Show App Features

		new DelayForShowLastChanges().execute("");

		// The service is started with the application context rather than the activity.
		Context contextService = getApplication();

		Intent intent = new Intent(contextService, AppsNotifierService.class);
		contextService.startService(intent);

		surehaSymbolic = new String[114];
		// The application object doubles as shared selection state (pageSelected, pageInt,
		// soraInt, jozSelected) that this screen writes before it starts other activities.
		globalVariable = (GlobalClass) getApplicationContext();
		surehaSymbolic = Utility.GetSymbolicSurahNameFull();
		surahNames = Utility.GetSurahNamesArray();

		EditText etSearch = (EditText) findViewById(R.id.editText1);
		etSearch.setTypeface(tf);

		etSearch.addTextChangedListener(new TextWatcher() {
			// this is called every time text changes in textbox
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// this is called before text is changed
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// this is called after text is changed
			public void afterTextChanged(Editable s) {
				txtSearch = s.toString();
				// Both the query and each surah name get the same yeh substitution, so text typed
				// with either form of the letter still matches.
				txtSearch = txtSearch.replaceAll("ی", "ي");
				RefreshLists(txtSearch);
			}
		});

		// txtSearch is still null here, so the surah list starts unfiltered.
		RefreshLists(null);

	}

	/**
	 * Rebuilds the adapters and click listeners of all three lists on every call. The surah list
	 * is filtered by the txtSearch field, which the text watcher sets just before calling.
	 */
	private void RefreshLists(String txt) {
		// Each row gets the same launcher icon; the array only has to match the row count.
		Integer[] imageId0 = new Integer[surehaSymbolic.length];
		for (int i = 0; i < surehaSymbolic.length; i++) {
			imageId0[i] = R.drawable.ic_launcher;
		}

		jazzySurahListView = (JazzyListView) findViewById(R.id.listViewSurah);

		if (txtSearch != null && txtSearch != "") {
			// Cleared before matching so row n of the new list maps to the n-th match. For
			// example, if matches sit at indices 1 and 17, tapping row 1 resolves to index 17 and
			// soraInt 18.
			SurehaPositionList.clear();
			for (int i = 0; i < surahNames.length; i++) {
				if (surahNames[i].replaceAll("ی", "ي").contains(txtSearch)) {
					surahNamesList.add(surahNames[i]);
					surehaSymbolicList.add(surehaSymbolic[i]);
					Surah_3DList.add(Surah_3D[i]);
					SurehaPositionList.add(i);
				}
			}// for i

			String[] SearchSurahNames = surahNamesList
					.toArray(new String[surahNamesList.size()]);
			String[] SearchsurehaSymbolic = surehaSymbolicList
					.toArray(new String[surehaSymbolicList.size()]);
			jazzySurahListView.setAdapter(new ListAdapterJazzySurah(this,
					SearchsurehaSymbolic, SearchSurahNames, imageId0,
					R.layout.list_surah));
			// toArray has already copied the matches, so the scratch lists can be emptied for the
			// next search, while SurehaPositionList stays filled for clicks and getView.
			surehaSymbolicList.clear();
			surahNamesList.clear();

		} else {
			jazzySurahListView.setAdapter(new ListAdapterJazzySurah(this,
					surehaSymbolic, surahNames, imageId0, R.layout.list_surah));
		}

		jazzySurahListView.setTransitionEffect(surahEffect);
		jazzySurahListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				Boolean b = true;
				if (b) {

					// Turns the tapped row into a zero-based surah index through the position map
					// whenever a filter is active.
					int realSurehNum = 0;
					if (SurehaPositionList.size() == 0) {
						realSurehNum = position;
					} else {
						realSurehNum = SurehaPositionList.get(position);
					}
					globalVariable.pageSelected = Utility
							.GetFirstPageOfSurah(realSurehNum);
					globalVariable.pageInt = globalVariable.pageSelected;
					// soraInt is one-based, unlike the array index.
					globalVariable.soraInt = realSurehNum + 1;

					// save last reading in shared preferences
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(QpenMainActivity.this);
					// commit writes the value synchronously, so it is stored before the next
					// activity starts.
					sp.edit()
							.putInt("LastReadingPage",
									globalVariable.pageSelected).commit();

					if (position == 114) {
						Intent i = new Intent(getApplicationContext(),
								QPageActivity.class);
						startActivity(i);

					} else {
						// Flagged surahs let the user choose between the page view and the 3D view
						// instead of opening the page directly.
						if (Surah_3D[realSurehNum]) {
							// 3d popup appears
							Show3DPopup();
						}

						else {
							Intent i = new Intent(getApplicationContext(),
									QPageActivity.class);
							startActivity(i);
						}

					}
				}

			}
		});

		// Index 0 holds a header label; indices 1 to 30 hold juz numbers, converted to Arabic
		// digits and wrapped in ornamental brackets.
		jozha = new String[31];
		jozha[0] = "جزء";
		for (int i = 1; i < 31; i++) {
			jozha[i] = "﴾" + Utility.EnglishToArabic(String.valueOf(i)) + "﴿";
		}

		Integer[] imageId2 = new Integer[jozha.length];
		for (int i = 0; i < jozha.length; i++) {
			imageId2[i] = R.drawable.ic_launcher;
		}

		jazzyJozhaListView = (JazzyListView) findViewById(R.id.listViewJoz);
		jazzyJozhaListView.setAdapter(new ListAdapterJazzySimple(this, jozha,
				imageId2, R.layout.list_juz));
		
		jazzyJozhaListView.setTransitionEffect(jozhaEffect);
		jazzyJozhaListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Row 0 is the header and ignores taps.
				if (position != 0) {
					globalVariable.jozSelected = position;

					if (globalVariable.jozSelected == 1) {

						globalVariable.pageSelected = 1;
						globalVariable.pageInt = globalVariable.pageSelected;
					} else {
						// Juz 1 opens page 1; any other juz j opens (j - 1) * 20 + 2. For example,
						// juz 3 gives 2 * 20 + 2 = 42.
						globalVariable.pageSelected = ((globalVariable.jozSelected - 1) * 20) + 2;

						globalVariable.pageInt = globalVariable.pageSelected;
					}

					// save last reading in shared preferences
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(QpenMainActivity.this);
					sp.edit()
							.putInt("LastReadingPage",
									globalVariable.pageSelected).commit();
					Intent i = new Intent(getApplicationContext(),
							QPageActivity.class);
					startActivity(i);

					String itemValue = (String) jazzyJozhaListView
							.getItemAtPosition(position);

				}

			}
		});

		// Row 0 is a header and rows 1 to 604 are pages, so a row position is also its page
		// number.
		pageha = new String[605];
		pageha[0] = "صفحه";
		for (int i = 1; i < 605; i++) {
			pageha[i] = Utility.EnglishToArabic(String.valueOf(i));
		}

		Integer[] imageId3 = new Integer[pageha.length];
		for (int i = 0; i < pageha.length; i++) {
			imageId3[i] = R.drawable.ic_launcher;
		}

		new CustomList(this, pageha, imageId3, R.layout.list_page);
		jazzyPageListView = (JazzyListView) findViewById(R.id.listViewPage);
		jazzyPageListView.setAdapter(new ListAdapterJazzySimple(this, pageha,
				imageId3, R.layout.list_page));
		
		jazzyPageListView.setTransitionEffect(pageEffect);
		jazzyPageListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				if (position != 0) {

					// No conversion is needed because position equals the page number.
					globalVariable.pageSelected = position;
					globalVariable.pageInt = globalVariable.pageSelected;

					// save last reading in shared preferences
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(QpenMainActivity.this);
					sp.edit()
							.putInt("LastReadingPage",
									globalVariable.pageSelected).commit();
					Intent i = new Intent(getApplicationContext(),
							QPageActivity.class);
					startActivity(i);

					String itemValue = (String) jazzyPageListView
							.getItemAtPosition(position);

				}

			}
		});

	}

	/**
	 * Both buttons start their activity and then dismiss the popup; focusable lets the popup take
	 * key input, including back.
	 */
	private void Show3DPopup() {
		final PopupWindow popup = new PopupWindow(this);
		View layout = getLayoutInflater().inflate(R.layout.popup_3d, null);
		popup.setContentView(layout);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bzar.ttf");

		TextView tvQuestion = (TextView) popup.getContentView().findViewById(
				R.id.tvQuestion);

		Button btnGoTo3d = (Button) popup.getContentView().findViewById(
				R.id.btnGoTo3d);
		btnGoTo3d.setTypeface(tf);

		Button btnGoToQPage = (Button) popup.getContentView().findViewById(
				R.id.btnGoToQPage);
		btnGoToQPage.setTypeface(tf);
		tvQuestion.setTypeface(tf);

		btnGoToQPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(QpenMainActivity.this,
						QPageActivity.class);
				startActivity(i);
				popup.dismiss();
			}
		});

		btnGoTo3d.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(QpenMainActivity.this,
						QSimplePage3DActivity.class);
				startActivity(i);
				popup.dismiss();
			}
		});

		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Resets all 114 flags and then sets 19 zero-based indices, so index 13 marks surah 14.
	 */
	private void Make3D() {

		for (int i = 0; i < 114; i++) {
			Surah_3D[i] = false;
		}

		Surah_3D[13] = true;
		Surah_3D[30] = true;
		Surah_3D[35] = true;
		Surah_3D[46] = true;
		Surah_3D[49] = true;
		Surah_3D[50] = true;
		Surah_3D[51] = true;
		Surah_3D[54] = true;
		Surah_3D[55] = true;
		Surah_3D[60] = true;
		Surah_3D[68] = true;
		Surah_3D[69] = true;
		Surah_3D[71] = true;
		Surah_3D[75] = true;
		Surah_3D[77] = true;
		Surah_3D[80] = true;
		Surah_3D[82] = true;
		Surah_3D[87] = true;
		Surah_3D[89] = true;

	}

	/**
	 * Drawer rows 1 to 6 each open one activity; row 0 and any other position do nothing.
	 */
	public void onNavigationDrawerItemSelected(int position) {
		if (position == 1) {
			Intent i = new Intent(getApplicationContext(), SearchActivity.class);
			startActivity(i);
		} else if (position == 2) {
			Intent i = new Intent(getApplicationContext(), QPageActivity.class);
			startActivity(i);
		} else if (position == 3) {
			Intent i = new Intent(getApplicationContext(),
					BookmarkActivity.class);
			startActivity(i);
		} else if (position == 4) {
			Intent i = new Intent(getApplicationContext(),
					AllDownloadsActivity.class);
			startActivity(i);
		} else if (position == 5) {
			Intent i = new Intent(getApplicationContext(),
					SettingsActivity.class);
			startActivity(i);
		} else if (position == 6) {
			Intent i = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(i);
		}

	}

	/**
	 * Only sections 1 to 3 change mTitle; any other number leaves the earlier title, which
	 * restoreActionBar later shows.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		}
	}

	/**
	 * Called from onCreateOptionsMenu when the drawer is closed, so the action bar shows mTitle.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);

	}

	/**
	 * Builds surah rows from two parallel arrays that must have the same length, web for symbolic
	 * labels and surahNames for titles. The number and 3D badge come from the real surah index
	 * resolved through SurehaPositionList.
	 */
	class ListAdapterJazzySurah extends ArrayAdapter<String> {

		private final Activity context;
		private final String[] web;
		private final String[] surahNames;
		private final Integer[] imageId;
		private final int listRowId;
		Typeface tf;
		Typeface tfzar;

		private final LayoutInflater inflater;
		private int itemLayoutRes;
		private final Resources res;

		public ListAdapterJazzySurah(Activity context, String[] web,
				String[] sarouf, Integer[] imageId, int ListRowId) {
			super(context, ListRowId, web);

			inflater = LayoutInflater.from(context);
			res = context.getResources();

			this.context = context;
			this.web = web;
			this.surahNames = sarouf;
			this.imageId = imageId;
			this.listRowId = ListRowId;

			// Both typefaces are loaded once per adapter rather than once per row.
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/sym");
			tfzar = Typeface.createFromAsset(context.getAssets(),
					"fonts/bzar.ttf");
			// Resets the outer Surah_3D flags every time an adapter is created.
			Make3D();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh row is inflated on every call, so no state carries over from an earlier row.
			LayoutInflater inflater = context.getLayoutInflater();

			View rowView = inflater.inflate(listRowId, null, true);

			TextView txtTitle = (TextView) rowView
					.findViewById(R.id.txt_sur_title);
			TextView txtSurah = (TextView) rowView.findViewById(R.id.txt_row);
			TextView thzright = (TextView) rowView.findViewById(R.id.thzright);
			TextView thzleft = (TextView) rowView.findViewById(R.id.thzleft);
			TextView txtNum = (TextView) rowView.findViewById(R.id.txt_sur_num);
			TextView txt3d = (TextView) rowView.findViewById(R.id.txt_3d_title);

			txt3d.setTypeface(tfzar);
			txt3d.setVisibility(View.GONE);
			// map the row back to its surah when the list is filtered
			int realSurehNum = 0;
			if (SurehaPositionList.size() == 0) {
				realSurehNum = position;
			} else {
				realSurehNum = SurehaPositionList.get(position);
			}

			if (Surah_3D[realSurehNum]) {

				txt3d.setVisibility(View.VISIBLE);

			}

			txtSurah.setText(web[position]);
			// realSurehNum is zero-based, so 1 is added before the digits are converted.
			txtNum.setText(EnglishToArabic(String.valueOf(realSurehNum + 1)));

			txtTitle.setText(surahNames[position]);

			txtSurah.setTypeface(tf);
			thzright.setTypeface(tf);
			thzleft.setTypeface(tf);
			txtTitle.setTypeface(tfzar);
			txtNum.setTypeface(tfzar);

			return rowView;
		}

		/**
		 * Replaces each ASCII digit 0 to 9 with the arabicNum entry at the same index, one digit
		 * value per pass, so "114" becomes three converted digits in the same order; any other
		 * characters pass through unchanged.
		 */
		private String EnglishToArabic(String strToConvert) {
			String fromArabic = "";
			String[] arabicNum = { "\u0660", "\u0661", "\u0662", "\u0663",
					"\u0664", "\u0665", "\u0666", "\u0667", "\u0668", "\u0669" };
			String[] englishNum = { "0", "1", "2", "3", "4", "5", "6", "7",
					"8", "9" };

			fromArabic = strToConvert;

			for (int i = 0; i < 10; i++) {
				fromArabic = fromArabic.replace(englishNum[i], arabicNum[i]);
			}
			return fromArabic;

		}

	}

	/**
	 * Back does not finish the activity here; only the dialog's exit button calls finish.
	 */
	@Override
	public void onBackPressed() {
		CustomDialogClass cdd = new CustomDialogClass(this);
		cdd.show();
	}

	/**
	 * Exit dialog that reacts to its buttons and its three promotion images through a single
	 * onClick.
	 */
	public class CustomDialogClass extends Dialog implements
			android.view.View.OnClickListener {

		public Activity c;
		public Dialog d;
		public Button no, comment, share, yes, upgrade;
		ImageView imgQwords, imgSarf, imgBoshra;

		/**
		 * The activity is kept so the exit button can finish it.
		 */
		public CustomDialogClass(Activity a) {
			super(a);
			this.c = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.custom_dialog);

			yes = (Button) findViewById(R.id.btn_exit);
			no = (Button) findViewById(R.id.btn_no);
			comment = (Button) findViewById(R.id.btn_comment);
			share = (Button) findViewById(R.id.btn_share);
			upgrade = (Button) findViewById(R.id.btn_upgrade);
			imgQwords = (ImageView) findViewById(R.id.imageViewQuravWords);
			imgSarf = (ImageView) findViewById(R.id.imageViewSarf);
			imgBoshra = (ImageView) findViewById(R.id.imageViewBoshra);
			yes.setOnClickListener(this);
			no.setOnClickListener(this);
			comment.setOnClickListener(this);
			share.setOnClickListener(this);
			upgrade.setOnClickListener(this);
			imgQwords.setOnClickListener(this);
			imgSarf.setOnClickListener(this);
			imgBoshra.setOnClickListener(this);

			// The upgrade button shows only while checkBuy returns false.
			boolean bought = checkBuy();

			if (bought) {
				upgrade.setVisibility(View.GONE);
			} else {
				upgrade.setVisibility(View.VISIBLE);
			}

			Typeface tfZar = Typeface.createFromAsset(getAssets(),
					"fonts/bzar.ttf");

			TextView tv1 = (TextView) findViewById(R.id.txt_dia);
			TextView tv2 = (TextView) findViewById(R.id.txt_dia2);
			TextView tvBoshra = (TextView) findViewById(R.id.txt_boshra);
			TextView tvSarf = (TextView) findViewById(R.id.txt_sarf);
			TextView tvQwords = (TextView) findViewById(R.id.txt_qwords);

			share.setTypeface(tfZar);
			upgrade.setTypeface(tfZar);
			no.setTypeface(tfZar);
			comment.setTypeface(tfZar);
			yes.setTypeface(tfZar);
			tv1.setTypeface(tfZar);
			tv2.setTypeface(tfZar);
			tvBoshra.setTypeface(tfZar);
			tvSarf.setTypeface(tfZar);
			tvQwords.setTypeface(tfZar);

		}

		/**
		 * Every branch falls through to the dismiss call at the end, including exit and unknown
		 * ids.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exit:
				ShowEndToast();
				// Finishes the host activity; the toast is shown first so it outlives the screen.
				c.finish();
				break;
			case R.id.btn_no:
				dismiss();
				break;
			case R.id.imageViewBoshra:
				// Opens a store deep link with ACTION_VIEW; this throws if no app can handle the
				// scheme.
				String urlBoshra = "bazaar://details?id=ir.calvotra.quranuthmantaha";
				Intent iBoshra = new Intent(Intent.ACTION_VIEW);
				iBoshra.setData(Uri.parse(urlBoshra));
				startActivity(iBoshra);
				break;
				
			case R.id.imageViewSarf:
				String urlSarf = "http://cafebazaar.ir/app/?id=com.mhd.sarf";
				Intent iSarf = new Intent(Intent.ACTION_VIEW);
				iSarf.setData(Uri.parse(urlSarf));
				startActivity(iSarf);
				break;
			case R.id.imageViewQuravWords:
				String urlQwords = "http://cafebazaar.ir/app/?id=ir.calvotra.quranwords";
				Intent iQwords = new Intent(Intent.ACTION_VIEW);
				iQwords.setData(Uri.parse(urlQwords));
				startActivity(iQwords);
				break;
			case R.id.btn_upgrade: {
				Intent ibuy = new Intent(getApplicationContext(), BuyQuranFarsiActivity.class);
				startActivity(ibuy);
				break;
			}
			case R.id.btn_comment:
				final String url = "http://cafebazaar.ir/app/?id=ir.calvotra.quranpen";
				// Opens the app's store listing with ACTION_EDIT, which the store can treat as a
				// request to rate the app.
				Intent i = new Intent(Intent.ACTION_EDIT);
				i.setData(Uri.parse(url));
				startActivity(i);
				break;
			case R.id.btn_share:
				// Shares a plain-text blurb through the system chooser, so the user picks the
				// target app.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = " قلم هوشمند قرآنی+صفحات عثمان طه+صوت قرائت+تفسیر+ترجمه گویاو... "
						+ "\r\n"
						+ " \u200fنرم افزار زیبای قلم قرآنی را در بازار اندروید ببینید "
						+ "\r\n" + " http://cafebazaar.ir/app/?id=ir.calvotra.quranpen ";
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"معرفی برنامه ی قلم قرآنی به دوستان");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareBody);
				startActivity(Intent.createChooser(sharingIntent,
						"معرفی از طریق:"));
				break;
			default:
				break;
			}
			dismiss();
		}
	}

	/**
	 * Shows a centred, long-duration toast built from a custom layout.
	 */
	public void ShowEndToast() {

		Context context = getApplicationContext();

		LayoutInflater inflater = getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.toastend, null);

		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

	}

	/**
	 * Builds the expected value from a fixed prefix plus the device id from TelephonyManager and
	 * compares it with the string stored under the essedes key. When nothing is stored, the
	 * default value is compared instead. String.matches reads expected as a regex that must cover
	 * the whole stored string.
	 */
	public Boolean checkBuy() {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMEINumber = tm.getDeviceId();
		String expected = "essed" + IMEINumber;
		String saved = sp.getString("essedes", "hich");
		if (saved.matches(expected)) {
			return true;
		} else {
			return false;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only while the drawer is closed, and restoreActionBar then restores
		// the title.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.qpen_main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// the search item is recognised by its title
		if (item.getTitle().toString().equals("جستجو")) {
			Intent i = new Intent(getApplicationContext(), SearchActivity.class);
			startActivity(i);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * newInstance stores the section number in the arguments; onAttach reads it and casts the
	 * host, so the fragment must be created this way and hosted by QpenMainActivity.
	 */
	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qpen_main,
					container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((QpenMainActivity) activity).onSectionAttached(getArguments()
					.getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Any exception while building or showing the popup is swallowed, so a failure simply shows
	 * nothing; outside touches dismiss it.
	 */
	private void displayPopupVersionChanges() {
		try {
			PopupWindow popup = new PopupWindow(this);
			View layout = getLayoutInflater().inflate(
					R.layout.popup_last_version_changes, null);
			popup.setContentView(layout);

			Typeface tf = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "fonts/bzar.ttf");

			TextView tv0 = (TextView) popup.getContentView().findViewById(
					R.id.tvhelp0);
			tv0.setTypeface(tf);

			TextView tv1 = (TextView) popup.getContentView().findViewById(
					R.id.tvhelp1);
			tv1.setTypeface(tf);

			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setWidth(LayoutParams.WRAP_CONTENT);
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

		} catch (Exception e) {
		}
	}

	/**
	 * Waits one second off the main thread, then chooses in onPostExecute which intro to show. On
	 * the first run it fades in the feature panel; on a later run it shows the version-changes
	 * popup once. Each flag is committed right after its intro is shown, so each appears only once
	 * while the preferences last.
	 */
	public class DelayForShowLastChanges extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... strings) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt is only logged; onPostExecute still runs.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			
			final SharedPreferences sp2 = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			Boolean bFeature = sp2.getBoolean("appFeatureShowed", false);
			if (!bFeature) {
				fadeAnimation();
				sp2.edit().putBoolean("appFeatureShowed", true).commit();
			} else {
				Boolean bLastChanges = sp2.getBoolean(
						"mLastVesrionChangesShowed2.1.1", false);
				if (!bLastChanges) {
					displayPopupVersionChanges();
					sp2.edit()
							.putBoolean("mLastVesrionChangesShowed2.1.1", true)
							.commit();
				}
			}

		}
	}

	private void fadeAnimation() {
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade);
		// The panel is made visible before the fade starts so the animation can be seen.
		mMenu.setVisibility(View.VISIBLE);
		mMenu.startAnimation(animation);
	}


	/**
	 * Visibility is set to GONE right after the fade-out animation is started.
	 */
	private void fadeOutAnimation() {
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out);
		mMenu.startAnimation(animation);
		mMenu.setVisibility(View.GONE);
	}



}
