/*
 * Adapter that builds the rows of a surah list. Row 0 is a header, and each later row p shows
 * surah number p in Arabic-Indic digits, the name surahNames[p - 1] and the text web[p]. The
 * constructor loads both typefaces once and fills the Surah_3D flags, which getView reads by row
 * position to decide whether the 3D label is shown.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListSurah extends ArrayAdapter<String>
{
    private final Activity context;
    private final String[] web;
    private final String[] surahNames;
    private final Integer[] imageId;
    private final int listRowId;
    /**
     * One flag per row position: the header row and the 114 surahs.
     */
    boolean[] Surah_3D = new boolean[115];
    /**
     * tf, loaded from fonts/sym, is used only for web text on surah rows; tfzar, named by
     * Utility.font_matn_farsi, is used for every other label.
     */
    Typeface tf, tfzar;

    public CustomListSurah(Activity context, String[] web, String[] surahNames,  Integer[] imageId, int listRowId) {
        super(context, listRowId, web);
        this.context = context;
        this.web = web;
        this.surahNames = surahNames;
        this.imageId = imageId;
        this.listRowId = listRowId;
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sym");
        tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
        Make3D();
    }

    /**
     * Since row p lists surah p, each flag index equals the displayed surah number, so index 14
     * marks the row numbered ١٤.
     */
    private void Make3D()
    {
        for (int i = 0; i < 114; i++)
            Surah_3D[i] = false;
        Surah_3D[14] = true;Surah_3D[31] = true;Surah_3D[36] = true;Surah_3D[47] = true;Surah_3D[50] = true;
        Surah_3D[51] = true;Surah_3D[52] = true;Surah_3D[55] = true;Surah_3D[56] = true;Surah_3D[61] = true;
        Surah_3D[69] = true;Surah_3D[70] = true;Surah_3D[72] = true;Surah_3D[76] = true;Surah_3D[78] = true;
        Surah_3D[81] = true;Surah_3D[83] = true;Surah_3D[88] = true;Surah_3D[90] = true;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not reused, so hiding
        // txt3d first and then showing it only for flagged rows starts from the layout's own
        // state.
        View rowView = inflater.inflate(listRowId, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_sur_title);
        TextView txtTitle2 = (TextView) rowView.findViewById(R.id.txt_row);
        TextView txtindex = (TextView) rowView.findViewById(R.id.txt_sur_num);
        TextView txt3d = (TextView) rowView.findViewById(R.id.txt_3d_title);
        txt3d.setTypeface(tfzar);
        txt3d.setVisibility(View.GONE);
        // Because the flags are indexed by position, web may hold at most 115 entries; a longer
        // array would throw ArrayIndexOutOfBoundsException here.
        if (Surah_3D[position])
            txt3d.setVisibility(View.VISIBLE);

        txtTitle2.setText(web[position]);
        // surahNames is offset by one from web: position 1 shows ١, surahNames[0] and web[1].
        if (position > 0)
        {
            txtindex.setText(EnglishToArabic(String.valueOf(position)));
            txtTitle.setText(surahNames[position - 1]);
            txtTitle2.setTypeface(tf);
        }
        else
        {
            txtindex.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
            txtTitle2.setTypeface(tfzar);
            txtTitle2.setText("سوره");
        }
        txtTitle.setTypeface(tfzar);
        txtindex.setTypeface(tfzar);
        return rowView;
    }
    /**
     * Replaces each ASCII digit with its Arabic-Indic form, so "114" becomes "١١٤"; the
     * replacements cannot chain because the new characters are not ASCII digits.
     */
    private String EnglishToArabic(String tmp){
        String[] arabicNumbers = {"٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩"};
        String[] englishNumbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

        for (int i = 0; i < 10; i++) {
            tmp = tmp.replace(englishNumbers[i], arabicNumbers[i]);
        }
        return tmp;
    }
}
