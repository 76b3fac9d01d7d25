/*
 * Shows a list of tilawats read from the Majlesi tilawat database and opens TilawatPage for the
 * tapped one. RefreshList copies each cursor row into parallel string arrays, the nested adapter
 * draws rows from those arrays, and a click handler passes the chosen id through the
 * application-wide GlobalClass.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

// morooriha
public class MajlesiTilawats extends Activity {
	/**
	 * Parallel arrays that RefreshList sizes to the cursor's row count, indexed by list position.
	 * resultStr only gives the adapter its item count, because its entries stay null.
	 */
	public String[] resultStr = null;
	public String[] ghari_name = null;
	public String[] title = null;
	public String[] lent = null;
	public String[] tilawat_id = null;

	public int fullPagePositin;

	private ListView wordsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_majlesi_tilawats);
		Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

		RefreshList(); // besoor1 yek list ba title va namie majlesi va payan
						// zamane besorati baraie moror morrorha besazad
	}

	/**
	 * Row adapter whose item count comes from the array passed as web. Each row's text comes from
	 * the outer activity's title, ghari_name and lent arrays at the same position.
	 */
	public class CustomListBookmrk extends ArrayAdapter<String> {
		private final Activity context;
		private String[] web;

		private final Integer[] imageId;
		private final int listRowId;
		Typeface tfzar;

		public CustomListBookmrk(Activity context, String[] web, Integer[] imageId, int listRowId) {
			super(context, listRowId, web);
			this.context = context;
			this.web = web;

			this.imageId = imageId;
			this.listRowId = listRowId;
			// The typeface is created once per adapter, not once for every row.
			tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// A fresh row is inflated on every call, and its three text views are filled from the
			// outer arrays.
			View rowView = inflater.inflate(listRowId, null, true);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_tilawat_title);
			TextView txtTitle_ghari = (TextView) rowView.findViewById(R.id.txt_ghari);
			TextView txtTitle_tilawat_lent = (TextView) rowView.findViewById(R.id.txt_tilawat_lent);
			txtTitle.setTypeface(tfzar);
			txtTitle_ghari.setTypeface(tfzar);
			txtTitle_tilawat_lent.setTypeface(tfzar);

			txtTitle.setText(title[position]);
			txtTitle_ghari.setText(ghari_name[position]);
			txtTitle_tilawat_lent.setText(lent[position]);

			return rowView;
		}
	}

	private void RefreshList() {
		Typeface tfzar = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
		Typeface tfnabi = Typeface.createFromAsset(getAssets(), "fonts/" + "nabi.ttf");
		TextView txt = (TextView) findViewById(R.id.tvMsg);
		Cursor dbCursor = null;
		txt.setTypeface(tfnabi);
		wordsListView = (ListView) findViewById(R.id.listViewTilawats);

		// createDatabase and open must both run before getAllTilawats can be queried.
		TestAdapter dbHelper = new TestAdapter(this, Utility.DB_MajlesiTilawat);
		dbHelper.createDatabase();
		dbHelper.open();

		GlobalClass appState = ((GlobalClass) getApplicationContext());
		dbCursor = dbHelper.getAllTilawats();

		// The row count sizes all five arrays. For example, 3 rows give arrays of length 3 and a
		// list of 3 items.
		int nRows = dbCursor.getCount();

		ghari_name = new String[nRows];
		title = new String[nRows];
		lent = new String[nRows];
		tilawat_id = new String[nRows];
		resultStr = new String[nRows];

		if (nRows > 0) {

			wordsListView.setVisibility(View.VISIBLE);

			// Each pass reads the columns of the cursor's current row and then advances, so index
			// i in every array describes the same row.
			for (int i = 0; i < nRows; i++) {
				ghari_name[i] = Utility.GetColumnValue(dbCursor, "fullName");
				title[i] = Utility.GetColumnValue(dbCursor, "title");
				lent[i] = Utility.GetColumnValue(dbCursor, "lent");
				tilawat_id[i] = Utility.GetColumnValue(dbCursor, "id");

				dbCursor.moveToNext();
			}

			CustomListBookmrk adapter1 = new CustomListBookmrk(MajlesiTilawats.this, resultStr, null,
					R.layout.list_tilawats);
			wordsListView.setAdapter(adapter1);

			// The cursor and helper are closed once the arrays are filled, because the adapter
			// reads only the arrays.
			dbCursor.close();
			dbHelper.close();

			wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

					((GlobalClass) getApplicationContext()).tilawat_id = tilawat_id[pos];

					Intent i = new Intent(getApplicationContext(), TilawatPage.class);
					startActivity(i);
				}
			});
		} else {
			// With no rows the list is hidden and the tvMsg text shows a message instead. This
			// branch also closes the cursor and helper.
			wordsListView.setVisibility(View.GONE);
			txt.setVisibility(View.VISIBLE);
			txt.setText("شما هنوز آیه ای را نشانگذاری نکرده اید");
			dbCursor.close();
			dbHelper.close();
		}
	}
}
