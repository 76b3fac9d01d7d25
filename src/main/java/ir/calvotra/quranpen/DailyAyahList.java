/*
 * Activity that lists past daily ayahs by date and opens one in DailyAyahShow when tapped.
 * onCreate first repeats the alarm receiver's date check: when the DailyAyah database has no row
 * for today, it runs TodayAyah.GetTodayAyah and records the realID. It then reads ids and dates
 * from GetDailyAtatList into the parallel arrays idInt and tarikh. The inner adapter draws one row
 * per date and, for each row, loads that row's ayah through TodayAyah and reads its Persian text
 * back from shared preferences.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.Context;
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

public class DailyAyahList extends Activity {
    private ListView wordsListView;
    public int fullPagePositin;
    public String[] resultStr = null;
    public String[] pageStr = null;
    public int[] pageInt = null;
    public String[] tarikh = null;
    public int[] soraInt = null;
    public int[] ayaInt = null;
    public String[] ayaStr = null;
    public String[] idInt = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_ayah_list);
        Utility.fixPaddingAndroid15(getWindow(), findViewById(android.R.id.content));
        Typeface tfzar = Typeface.createFromAsset(getAssets(), "fonts/" + Utility.font_matn_farsi);
         // This second assignment replaces the first, so tvMsg gets fonts/nabi.ttf.
         tfzar = Typeface.createFromAsset(getAssets(), "fonts/nabi.ttf");
        ((TextView)findViewById(  R.id.tvMsg)).setTypeface(tfzar);

        Context context = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String dt = Utility.GetCurrentShamsidate();
        TestAdapter tst = new TestAdapter(context, "DailyAyah");
        tst.createDatabase();
        tst.open();

        Cursor c = tst.CheckTodayAyahShowed(dt);
        // An empty result means today's date has no row yet, so the same load-and-record steps as
        // the alarm receiver run here, without posting any notifications.
        if(c.getCount() == 0)
        {
            TodayAyah.GetTodayAyah(context,null);
            String id2 = sp.getString("today_ayah_realID","1");
            TodayAyah.SetTodayAyahNotifiedById(id2, context);
        }
        c.close();
        tst.close();

        wordsListView = (ListView) findViewById(R.id.listViewBkmrk);

        TestAdapter tst2 = new TestAdapter(getApplicationContext(), "DailyAyah");

        tst2.createDatabase();
        tst2.open();

        Cursor cursor = tst2.GetDailyAtatList();

        // All arrays are sized to the row count, but only idInt and tarikh are filled; with zero
        // rows they are empty, the list keeps its layout visibility and the adapter shows nothing.
        ayaStr = new String[cursor.getCount()];
        ayaInt = new int[cursor.getCount()];
        idInt = new String[cursor.getCount()];
        tarikh = new String[cursor.getCount()];
        soraInt = new int[cursor.getCount()];
        pageStr = new String[cursor.getCount()];
        pageInt = new int[cursor.getCount()];
        resultStr = new String[cursor.getCount()];
        if (cursor.getCount() > 0) {
            wordsListView.setVisibility(View.VISIBLE);
            // Each pass reads the current row and then advances, so index i of idInt and of tarikh
            // comes from the same cursor row.
            for (int i = 0; i < cursor.getCount(); i++) {

                idInt[i] = Utility.GetColumnValue(cursor, "idAyah");
                tarikh[i] = Utility.GetColumnValue(cursor, "tarikh");

                cursor.moveToNext();
            }

        }
        // tarikh supplies both the row count and the date text, and no images are passed; idInt
        // must stay in the same order, because getView and the click handler index it by the same
        // position.
        CustomListBookmrk adapter = new CustomListBookmrk(this, tarikh, null, R.layout.list_dailyayah);
        wordsListView.setAdapter(adapter);
        cursor.close();
        tst2.close();
        wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                ((GlobalClass) getApplicationContext()).dailyAyahID =  idInt[position];
                Intent intent = new Intent(getApplicationContext(), DailyAyahShow.class);
                // The row position indexes idInt in the same order as the displayed
                // dates. The id goes both to GlobalClass and into the intent extra.
                intent.putExtra("dailyAyahArchiveID", idInt[position]);
                startActivity(intent);
            }

        });
    }
    /**
     * Inner adapter that reads idInt and tarikh from the enclosing activity, so both arrays must
     * be filled before it is attached.
     */
    public class CustomListBookmrk extends ArrayAdapter<String> {
        private final Activity context;
        private String[] web;
        private final Integer[] imageId;
        private final int listRowId;
        Typeface tfzar;
        SharedPreferences sp;
        public CustomListBookmrk(Activity context, String[] web, Integer[] imageId, int listRowId) {
            super(context, listRowId, web);
            this.context = context;
            this.web = web;
            this.imageId = imageId;
            this.listRowId = listRowId;
            tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The database is created if needed, then opened and closed at once, with no query in
            // between.
            TestAdapter tst = new TestAdapter(getApplicationContext(), "DailyAyah");
            tst.createDatabase();
            tst.open();
            tst.close();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            LayoutInflater inflater = context.getLayoutInflater();

            View rowView = inflater.inflate(listRowId, null, true);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_tilawat_title);
            // The text is read from today_ayah_fa right after TodayAyah.GetTodayAyah runs with
            // this row's id, so the two calls must stay together, in this order, for each row
            // drawn.
            TodayAyah.GetTodayAyah(context, idInt[position]);
            String txt1 = sp.getString("today_ayah_fa","آیا خداوند برای بنده اش کافی نیست؟");
            // Texts longer than 95 characters are cut to their first 95 plus "...", so 120
            // characters become 98.
            if(txt1 == null)
                txt1 = "";
            else if (txt1.length() > 95)
                txt1 = txt1.substring(0,95) + "...";

                txtTitle.setText(txt1);
                txtTitle.setTypeface(tfzar);

            TextView txtTitleLentg = (TextView) rowView.findViewById(R.id.txt_tilawat_lent);
            txtTitleLentg.setTypeface(tfzar);
            // The stored date is shown with Arabic-Indic digits through Utility.EnglishToArabic.
            txtTitleLentg.setText(Utility.EnglishToArabic(tarikh[position]));
            return rowView;
        }


    }
}
