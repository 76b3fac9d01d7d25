/*
 * Lists the user's bookmarked verses from the "mark.db" database. RefreshList reads every bookmark
 * row into parallel arrays indexed by list position, builds a label of surah name, verse and page
 * for each, and fills the list through CustomListBookmrk; an empty table shows a Persian message
 * instead. Tapping a row copies that row's page, verse and surah into GlobalClass with should_mark
 * set and opens QPageActivity. A row's delete link removes the bookmark by its database id and
 * calls RefreshList again, which rebuilds the arrays and the adapter.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class BookmarkActivity extends Activity {
    private ListView wordsListView;
    /**
     * Reallocated on each refresh with one slot per bookmark row. The same index refers to the
     * same bookmark in every array and matches the list position.
     */
    public String[] resultStr=null;
    public String[] pageStr=null;
    public int[] pageInt=null;
    public String[] soraStr=null;
    public int[] soraInt=null;
    public int[] ayaInt=null;
    public String[] ayaStr=null;
    public int[] idInt=null;
    public int fullPagePositin;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));
        RefreshList();
    }

    /**
     * Also runs after each delete, so it resets the message view and replaces the adapter every
     * time.
     */
    private void RefreshList(){
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);

        TextView txtMsg=(TextView) findViewById(R.id.tvMsg);
        txtMsg.setTypeface(tf);
        txtMsg.setText("");
        txtMsg.setVisibility(View.GONE);

        wordsListView = (ListView) findViewById(R.id.listViewBkmrk);

        TestAdapter mDbHelper = new TestAdapter(this,"mark.db");
        mDbHelper.createDatabase();
        mDbHelper.open();
        GlobalClass globalClass = (GlobalClass)getApplicationContext();

        Cursor c = mDbHelper.getBookMarks();

        // The arrays below are sized even when rows is 0, so they never stay null after a refresh.
        int rows = c.getCount();
        ayaStr=new String[rows];
        ayaInt =new int[rows];
        idInt=new int[rows];
        soraStr=new String[rows];
        soraInt=new int[rows];
        pageStr=new String[rows];
        pageInt=new int[rows];
        resultStr=new String[rows];

        // Visibility is set in both branches because a refresh after a delete can go from some
        // rows to none.
        if (rows == 0) {
            wordsListView.setVisibility(View.GONE);
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText("شما هنوز آیه ای را نشانگذاری نکرده اید");
            mDbHelper.close();
        }
        else{
            wordsListView.setVisibility(View.VISIBLE);

            // Each pass reads the current row and then moves, so the cursor must already be on the
            // first row when returned. Integer.valueOf throws NumberFormatException on a
            // non-numeric column.
            for (int i =0; i<rows; i++) {
                idInt[i] = Integer.valueOf(Utility.GetColumnValue(c, "id"));
                ayaStr[i] = Utility.GetColumnValue(c, "ayaID");
                ayaInt [i] = Integer.valueOf(ayaStr[i]);

                soraStr[i] = Utility.GetColumnValue(c, "soraID");
                soraInt [i] = Integer.valueOf(soraStr[i]);

                pageStr[i] = Utility.GetColumnValue(c,"pageID");
                pageInt [i] = Integer.valueOf(pageStr[i]);

                // Surah ids start at 1, so soraID 2 reads index 1 of the names array. The verse
                // and page numbers are then converted by EnglishToArabic and appended.
                resultStr[i] = Utility.GetSurahNamesArray()[soraInt[i] - 1];
                resultStr[i] = resultStr[i] + " - آیه " + Utility.EnglishToArabic(ayaStr[i]);
                resultStr[i] = resultStr[i] + " - ص " + Utility.EnglishToArabic(pageStr[i]);

                c.moveToNext();
            }
            c.close();

            CustomListBookmrk adapter = new
                    CustomListBookmrk(BookmarkActivity.this, resultStr, null, R.layout.list_bookmrk);

            wordsListView.setAdapter(adapter);
            mDbHelper.close();

            wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GlobalClass globalClass = (GlobalClass)getApplicationContext();

                    // The shared state must be set before startActivity, since QPageActivity is
                    // started with no extras.
                    globalClass.pageInt=pageInt[position];
                    globalClass.ayaInt=ayaInt[position];
                    globalClass.soraInt=soraInt[position];
                    globalClass.pageStr=pageStr[position];
                    globalClass.ayaStr=ayaStr[position];
                    globalClass.soraStr=soraStr[position];
                    globalClass.should_mark =true;

                    Intent intent=new Intent(getApplicationContext(),QPageActivity.class);
                    startActivity(intent);

                    // ListView Clicked item value
                    String selectedItem = (String) wordsListView.getItemAtPosition(position);

                }
            });

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu holds nothing.
        return true;
    }

    public class CustomListBookmrk extends ArrayAdapter<String> {
        private final Activity context;
        Typeface tfzar;
        private String[] web;
        private final Integer[] imageId;
        private final int listRowId;

        public CustomListBookmrk(Activity context,
                              String[] web, Integer[] imageId, int listRowId) {
            super(context, listRowId, web);
            this.context = context;
            this.web = web;
            this.imageId = imageId;
            this.listRowId = listRowId;
            tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(listRowId, null, true);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_row);
            // A new row is inflated on every call; the passed-in view is not reused.
            txtTitle.setText(web[position]);
            txtTitle.setTypeface(tfzar);

            TextView txtDelete = (TextView) rowView.findViewById(R.id.txt_delete);
            // The tag keeps the row's position, so the click listener can find which bookmark to
            // delete.
            txtDelete.setTag(position);
            txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                    removeItem(index.intValue());
                }
            });

            return rowView;
        }

        /**
         * Deletes by idInt[index], the database id rather than the list position, then rebuilds
         * everything through RefreshList.
         */
        public void removeItem(int index){
            TestAdapter mDbHelper = new TestAdapter(getApplicationContext(), "mark.db");
            mDbHelper.createDatabase();
            mDbHelper.open();
            mDbHelper.DeleteBookmark(idInt[index]).close();
            mDbHelper.close();
            RefreshList();
            notifyDataSetChanged();
        }





    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
            return rootView;
        }
    }
}
