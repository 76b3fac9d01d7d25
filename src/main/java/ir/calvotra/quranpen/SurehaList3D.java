/*
 * Lists the archive of daily ayahs. onCreate reads every row of the DailyAyah database's daily
 * list into the parallel arrays idInt and tarikh, then gives tarikh to the inner CustomListBookmrk
 * adapter, so the list has one row per record. For each row the adapter calls
 * TodayAyah.GetTodayAyah with that row's id, then shows the text read from the today_ayah_fa
 * preference next to the row's date. Tapping a row records its id in GlobalClass and opens
 * DailyAyahShow. Both arrays are indexed by list position, so they are filled in the same order
 * before the adapter is set.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SurehaList3D extends AppCompatActivity {
    private ListView wordsListView;

    public String[] resultStr = null;
    public String[] pageStr = null;
    public int[] pageInt = null;
    /**
     * Date text per archive row, at the same index as idInt; it is also the adapter's backing
     * array, so its length sets the row count.
     */
    public String[] tarikh = null;
    public int[] soraInt = null;
    public int[] ayaInt = null;
    public String[] ayaStr = null;
    /**
     * Ayah id per archive row, read from column idAyah; getView and the click handler both look it
     * up by list position.
     */
    public String[] idInt = null;
    private String[] surahNames;
    // ---------------------- load sureha -------------------------------------
    boolean[] Surah_3D = new boolean[114] ;
    public ArrayList<Boolean> Surah_3DList = new ArrayList<Boolean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sureha_list3_d);

        // Fix padding for edge-to-edge
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));

        // Body font loaded from assets under the file name held in Utility.font_matn_farsi, used
        // for the info text.
        Typeface tfzar = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);

        Typeface font_nabi = Typeface.createFromAsset(getAssets(), "fonts/nabi.ttf");


        TextView tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvMsg.setTypeface(font_nabi);

        TextView tv = (TextView) findViewById(R.id.tvInfo);
        tv.setTypeface(tfzar);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        wordsListView = (ListView) findViewById( R.id.listViewSureha3D);
        surahNames = Utility.GetSurahNamesArray();

        // ------------------------- creat list of 3D ---------------------
        Make3D();
        // ---------------------- customList -------------------------------- //
        TestAdapter tst = new TestAdapter(getApplicationContext(), "DailyAyah");
        // The database is created, opened and queried in that order, and closed only after the
        // cursor has been read out.
        tst.createDatabase();
        tst.open();
        Cursor cursor = tst.GetDailyAtatList();
        idInt = new String[cursor.getCount()];
        tarikh = new String[cursor.getCount()];
        // Each pass copies the current cursor row into slot i and then advances, so cursor order
        // becomes list order; an empty cursor leaves both arrays at length zero and the list
        // empty.
        for (int i = 0; i < cursor.getCount(); i++) {
            idInt[i] = Utility.GetColumnValue(cursor, "idAyah");
            tarikh[i] = Utility.GetColumnValue(cursor, "tarikh");
            cursor.moveToNext();
        }
        cursor.close();
        tst.close();
        // A null image array means rows carry no image; tarikh is the backing data, so row n here
        // matches idInt[n].
        CustomListBookmrk adapter = new CustomListBookmrk(this, tarikh, null, R.layout.list_dailyayah);
        wordsListView.setAdapter(adapter);
        // ----------- when click an item ------------ //
        wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //This is the only method defined by the OnItemClickListener interface.
            // position is zero-based count of list which be clicked
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GlobalClass appState = ((GlobalClass) getApplicationContext());
                // The chosen id is both stored in GlobalClass.dailyAyahID and sent as the
                // dailyAyahArchiveID extra.
                appState.dailyAyahID =  idInt[position];
                Intent goYas =new Intent(getApplicationContext(), DailyAyahShow.class);
                goYas.putExtra("dailyAyahArchiveID", idInt[position]);
                startActivity(goYas);
            }

        });

    }

    /**
     * Resets all 114 flags to false, then sets a fixed set of 49 zero-based indexes to true; no
     * other code in this activity writes Surah_3D.
     */
    private void Make3D() {
        // make all items false
        for (int i =0; i<114; i++) Surah_3D[i] = false;
        Surah_3D[0] = true;
        Surah_3D[2] = true;
        Surah_3D[4] = true;
        Surah_3D[6] = true;
        Surah_3D[10] = true;
        Surah_3D[12] = true;
        Surah_3D[13] = true;
        Surah_3D[14] = true;
        Surah_3D[19] = true;
        Surah_3D[20] = true;
        Surah_3D[24] = true;
        Surah_3D[26] = true;
        Surah_3D[30] = true;
        Surah_3D[34] = true;
        Surah_3D[35] = true;
        Surah_3D[36] = true;
        Surah_3D[38] = true;
        Surah_3D[41] = true;
        Surah_3D[44] = true;
        Surah_3D[46] = true;
        Surah_3D[49] = true;
        Surah_3D[50] = true;
        Surah_3D[51] = true;
        Surah_3D[53] = true;
        Surah_3D[54] = true;
        Surah_3D[55] = true;
        Surah_3D[56] = true;
        Surah_3D[58] = true;
        Surah_3D[60] = true;
        Surah_3D[66] = true;
        Surah_3D[67] = true;
        Surah_3D[68] = true;
        Surah_3D[69] = true;
        Surah_3D[71] = true;
        Surah_3D[75] = true;
        Surah_3D[76] = true;
        Surah_3D[77] = true;
        Surah_3D[80] = true;
        Surah_3D[81] = true;
        Surah_3D[82] = true;
        Surah_3D[84] = true;
        Surah_3D[87] = true;
        Surah_3D[88] = true;
        Surah_3D[89] = true;
        Surah_3D[91] = true;
        Surah_3D[95] = true;
        Surah_3D[97] = true;
        Surah_3D[100] = true;
        Surah_3D[106] = true;
    }

    // ----------------------------------------------------- adapter for ayat list, dor random 3D
    public class CustomListBookmrk extends ArrayAdapter<String>{
        private final Activity context;
        private String[] web;
        private final Integer[] imageId;
        private final int listRowId;
        Typeface tfzar;
        SharedPreferences sp;
        /**
         * Built over the tarikh array, so getCount equals the number of archive rows; getView
         * still reads idInt and tarikh from the outer activity by position.
         */
        public CustomListBookmrk(Activity context, String[] web,  Integer[] imageId, int listRowId) {
            super(context, listRowId, web);
            this.context = context;
            this.web = web;
            this.imageId = imageId;
            this.listRowId = listRowId;

            // Font and preferences are fetched once per adapter rather than once per row.
            tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/"+ Utility.font_matn_farsi);
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The DailyAyah database is created if needed once, when the adapter is built, not
            // once per row.
            TestAdapter dailyAyahArchive = new TestAdapter(getApplicationContext(), "DailyAyah");
            dailyAyahArchive.createDatabase();
            dailyAyahArchive.open();
            dailyAyahArchive.close();
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A fresh row is inflated on every call; the view argument is not reused.
            View rowView= inflater.inflate(listRowId, null, true);

            // --------------------- today ayah -------------------------
            TextView today_ayah_list = (TextView)rowView.findViewById(R.id.txt_tilawat_title);
            // Called with this row's id before today_ayah_fa is read, so the text shown is the
            // preference value after this call; all rows read the same key in turn.
            TodayAyah.GetTodayAyah(context, idInt[position]);
            // The default Persian sentence is shown only when the key is absent.
            String today_ayah = sp.getString("today_ayah_fa", "آیا خداوند برای بنده اش کافی نیست؟");
            // Text over 95 characters is cut: a 120-character ayah shows its first 95 characters
            // plus "...", 98 in all, while 95 or fewer are shown whole.
            if (today_ayah==null) today_ayah= "";
            else if (today_ayah.length() >95) today_ayah = today_ayah.substring(0, 95) + "...";
            today_ayah_list.setText(today_ayah);
            today_ayah_list.setTypeface(tfzar);

            // -------------------------- new numbers calendar for date -------------
            TextView today_ayah_date = (TextView)rowView.findViewById(R.id.txt_tilawat_lent);
            today_ayah_date.setTypeface(tfzar);

            // The date comes from tarikh at the same position and passes through
            // Utility.EnglishToArabic before display.
            today_ayah_date.setText(Utility.EnglishToArabic(tarikh[position]));

            return rowView;
        }
    }
    // ----------------------------------------------------------------------------------------------
}
