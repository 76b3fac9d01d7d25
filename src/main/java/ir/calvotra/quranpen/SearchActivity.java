/*
 * Runs an ayah text search. Each edit of the search box is normalized and stored in txt_to_find,
 * and once the query has more than two characters RefreshList queries the "ayeh" database.
 * RefreshList fills a set of parallel per-result arrays and installs a fresh adapter over them.
 * The inner adapter reads those activity arrays and txt_to_find to draw each row as a label plus a
 * highlighted snippet of the ayah. Tapping a row copies that row's page, surah and ayah into the
 * application-wide GlobalClass and then opens QPageActivity.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SearchActivity extends Activity {

	private ListView wordsListView;
	private String[] all_words_full, all_words_pure, all_words_Ids,
			all_roots_pure;
	public int fullPagePositin;
	/**
	 * These arrays are parallel and indexed by result row: entry i of each describes the i-th
	 * cursor row, and a list position maps straight to that index. RefreshList replaces all of
	 * them together, so they always share one length.
	 */
	public String[] resultStr = null;
	public String[] pageStr = null;
	public int[] pageInt = null;
	public String[] soraStr = null;
	public int[] soraInt = null;
	public int[] ayaInt = null;
	public String[] ayaStr = null;
	public String[] ayaStr_arabic = null;
	/**
	 * Holds the normalized query. getView reads it to cut and highlight snippets, so it is
	 * assigned before RefreshList rebuilds the list.
	 */
	private String txt_to_find;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Utility.fixPaddingAndroid15(this.getWindow(),
				findViewById(android.R.id.content));
		final EditText edTex = (EditText) findViewById(R.id.tvSearch);
		final Typeface tfzar = Typeface.createFromAsset(getAssets(), "fonts/"
				+ Utility.font_matn_farsi);
		edTex.setTypeface(tfzar);
		edTex.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String formattedTxt = edTex.getText().toString();
				// Persian Yeh and Keheh are replaced by their Arabic forms
				formattedTxt = formattedTxt.replaceAll("ی", "ي");
				formattedTxt = formattedTxt.replaceAll("ک", "ك");
				txt_to_find = formattedTxt;

				// One- and two-character queries do not refresh, so the previous results stay on
				// screen; for example, typing a third letter is what first triggers a search.
				if (formattedTxt.length() > 2) {
					RefreshList(formattedTxt);
				}
			}
		});

	}

	/**
	 * Installs an empty adapter using the list_juz row layout, plus a click handler that opens
	 * QPageActivity without touching the GlobalClass position fields. It reads
	 * all_words_Ids.length first, so that array must already be set.
	 */
	private void FindInArray(String word) {

		wordsListView = (ListView) findViewById(R.id.listViewSearch);

		int size = all_words_Ids.length;

		String[] result = new String[] {};

		CustomList_Search adapter = new CustomList_Search(this, result, null,
				R.layout.list_juz);
		wordsListView.setAdapter(adapter);
		wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				GlobalClass globalClass = (GlobalClass) getApplicationContext();

				Intent qIntent = new Intent(getApplicationContext(),
						QPageActivity.class);

				startActivity(qIntent);
				String itemValue = (String) wordsListView
						.getItemAtPosition(position);

			}

		});

	}

	/**
	 * Searches synchronously on the calling thread. Each call opens its own TestAdapter, copies
	 * every cursor row into the arrays, builds a display label per row, and then swaps in a new
	 * adapter.
	 */
	public void RefreshList(String word) {

		wordsListView = (ListView) findViewById(R.id.listViewSearch);

		TestAdapter db = new TestAdapter(this, "ayeh");
		db.createDatabase();
		db.open();

		final GlobalClass globalClass = (GlobalClass) getApplicationContext();

		Cursor testdata = db.searchInQuran(word);
		// Every array is sized to the cursor count so that list positions line up. A count of zero
		// gives empty arrays and an empty list.
		int count = testdata.getCount();
		ayaStr = new String[count];
		ayaStr_arabic = new String[count];
		ayaInt = new int[count];
		soraStr = new String[count];
		soraInt = new int[count];
		pageStr = new String[count];
		pageInt = new int[count];
		resultStr = new String[count];

		if (count > 0) {
			// Each iteration reads the cursor's current row and then advances it, so row i fills
			// index i of every array.
			for (int i = 0; i < count; i++) {
				ayaStr[i] = Utility.GetColumnValue(testdata, "id_ayeh");
				ayaStr_arabic[i] = Utility.GetColumnValue(testdata, "txt_er");

				// Integer.valueOf throws NumberFormatException if the id_ayeh, id_soreh or npage
				// column is not a plain number.
				ayaInt[i] = Integer.valueOf(ayaStr[i]);
				soraStr[i] = Utility.GetColumnValue(testdata, "id_soreh");
				soraInt[i] = Integer.valueOf(soraStr[i]);
				pageStr[i] = Utility.GetColumnValue(testdata, "npage");
				pageInt[i] = Integer.valueOf(pageStr[i]);

				// Surah ids are 1-based while the names array is 0-based, so surah 2 uses index 1.
				// The label then appends the ayah and page numbers converted by
				// Utility.EnglishToArabic; for example, surah 2, ayah 255, page 42 becomes the
				// surah name, then the ayah marker with 255, then the page marker with 42.
				resultStr[i] = Utility.GetSurahNamesArray()[soraInt[i] - 1];
				resultStr[i] += " - آیه " + Utility.EnglishToArabic(ayaStr[i]);
				resultStr[i] += " - ص " + Utility.EnglishToArabic(pageStr[i]);

				testdata.moveToNext();
			}

		}

		CustomList_Search adapter = new CustomList_Search(this, resultStr,
				null, R.layout.list_search_quran_arabic);
		wordsListView.setAdapter(adapter);

		// Closing here is possible because the adapter works from the copied arrays, not from the
		// cursor.
		testdata.close();
		db.close();

		wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				GlobalClass globalClass = (GlobalClass) getApplicationContext();

				// The position indexes the arrays of the latest refresh. Its page, ayah and surah
				// values, plus should_mark, are published to GlobalClass before QPageActivity
				// starts.
				globalClass.pageInt = pageInt[position];
				globalClass.ayaInt = ayaInt[position];
				globalClass.soraInt = soraInt[position];
				globalClass.pageStr = pageStr[position];
				globalClass.ayaStr = ayaStr[position];
				globalClass.soraStr = soraStr[position];
				globalClass.should_mark = true;
				Intent qIntent = new Intent(getApplicationContext(),
						QPageActivity.class);

				startActivity(qIntent);
				String itemValue = (String) wordsListView
						.getItemAtPosition(position);

			}

		});

	}

	/**
	 * Returns a window of roughly 50 characters around the first match. For example, with a
	 * 200-character text and a 4-character term at index 100, start is 75 and end is 129. With the
	 * term at index 5 and a length of 3, start is 0 and end is 33, which is widened to 50. A null
	 * text, or a null or empty term, returns the text unchanged.
	 */
	public static String formatText(String text, String searchTerm) {
		final int ADDITIONAL_CHARACTERS = 25;
		int desiredLength = 50;

		if (text == null || searchTerm == null || searchTerm.isEmpty()) {
			return text;
		}

		int index = text.indexOf(searchTerm);

		if (index == -1) {
			// If the search term is not found, return at most the first desiredLength characters
			if (text.length() > desiredLength) {
				return text.substring(0, desiredLength);
			}
			return text;
		}

		int start = Math.max(0, index - ADDITIONAL_CHARACTERS);
		int end = Math.min(text.length(), index + searchTerm.length()
				+ ADDITIONAL_CHARACTERS);

		// Widening happens only when one side was clamped to a text edge. An unclamped window is
		// at least 25 + 1 + 25 = 51 characters long. For example, with a text length of 100, a
		// term at index 95 and a term length of 3, end clamps to 100 and start moves from 70 back
		// to 50.
		if (end - start < desiredLength) {
			if (start == 0) {
				end = Math.min(start + desiredLength, text.length());
			} else if (end == text.length()) {
				start = Math.max(0, end - desiredLength);
			}
		}

		return text.substring(start, end);
	}

	/**
	 * Builds each search row from the web labels. The label goes into txt_row and a snippet of
	 * ayaStr_arabic at the same position goes into txt_row_matn_ayeh, so the adapter depends on
	 * the arrays and query of the last RefreshList.
	 */
	public class CustomList_Search extends ArrayAdapter<String> {
		private final Activity context;
		private final String[] web;
		private final Integer[] imageId;
		private final int listRowId;
		Typeface tfzar;

		public CustomList_Search(Activity context, String[] web,
				Integer[] imageId, int listRowId) {
			super(context, listRowId, web);
			this.context = context;
			this.web = web;
			this.imageId = imageId;
			this.listRowId = listRowId;

			// The typeface is loaded once per adapter and shared by all of its rows.
			tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ Utility.font_matn_farsi);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// A new row is inflated on every call; the recycled view passed in is not reused.
			View rowView = inflater.inflate(listRowId, null, true);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_row);
			txtTitle.setText(web[position]);
			txtTitle.setTypeface(tfzar);

			TextView txt_matn_ayeh = (TextView) rowView
					.findViewById(R.id.txt_row_matn_ayeh);

			String txtQuery_to_format = ayaStr_arabic[position];

			String ayehPure = formatText(txtQuery_to_format, txt_to_find);
			Spannable word = new SpannableStringBuilder(ayehPure);

			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

			// Find the start and end indices of the substring to be bolded
			int start = ayehPure.indexOf(txt_to_find);
			int end = start + txt_to_find.length();
			int ayehPureLength = ayehPure.length();

			try {

				// Change the color of the substring
				ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
						Color.RED);

				// Change the background color of the substring
				BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(
						Color.YELLOW);

				// Text left in the box that this ayah lacks is not marked; the ayah still shows.
				if (start >= 0) {
					word.setSpan(boldSpan, start, end,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					word.setSpan(foregroundSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					word.setSpan(backgroundSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				txt_matn_ayeh.setText(word);
				txt_matn_ayeh.setTypeface(tfzar);

			} catch (Exception e) {
				e.printStackTrace();

			}
			return rowView;
		}
	}

	/**
	 * Inflates R.menu.search into the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_settings is consumed with no further action; other items go to the default
		// handling.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * A public no-argument constructor lets the framework re-create the fragment.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the container adds the returned view itself.
			View rootView = inflater.inflate(R.layout.fragment_search,
					container, false);
			return rootView;
		}
	}
}
