/*
 * Feeds a ListView with one header row and then one row per surah. Row 0 shows the fixed heading
 * "سوره". Row n shows web[n], the surah number n in Arabic-Indic digits, the name surahNames[n-1],
 * and a "3D" label when Surah_3D[n] is set. The constructor loads the two typefaces once and fills
 * Surah_3D before any row is drawn.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class ListAdapterJazzySurah extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] web;
    private final String[] surahNames;
    private final Integer[] imageId;
    private final LayoutInflater inflater;
    private final Resources res;
    private final int listRowId;
    /**
     * Indexed by row position, which equals the surah number because row 0 is the header.
     */
    boolean[] Surah_3D = new boolean[114];
    Typeface tf, tfzar;

    public ListAdapterJazzySurah(Activity context, String[] web, String[] surahNames, Integer[] imageId, int listRowId) {
        super(context, listRowId, web);

        inflater = LayoutInflater.from(context);
        res = context.getResources();

        this.context = context;
        this.web = web;
        this.surahNames = surahNames;
        this.imageId = imageId;
        this.listRowId = listRowId;

        tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/sym");
        tfzar = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + Utility.font_matn_farsi);

        Make3D();
    }


    /**
     * Clears all 114 flags and then sets the ones marked below. Each index is a surah number, as
     * the name comments beside them show.
     */
    private void Make3D (){
        for(int i=0;i<114;i++){
            Surah_3D[i] = false;
        }

        Surah_3D[14] = true;//ابراهیم
        Surah_3D[31] = true;//لقمان
        Surah_3D[36] = true;//یس
        Surah_3D[47] = true;//محمد
        Surah_3D[50] = true;//ق
        Surah_3D[51] = true;//ذاریات
        Surah_3D[52] = true;//طور
        Surah_3D[55] = true;//الرحمن
        Surah_3D[56] = true;//واقعه
        Surah_3D[61] = true;//صف
        Surah_3D[69] = true;//حاقه
        Surah_3D[70] = true;//مارج
        Surah_3D[72] = true;//جن
        Surah_3D[76] = true;//انسان
        Surah_3D[78] = true;//نبا
        Surah_3D[81] = true;//تکویر
        Surah_3D[83] = true;//مطففین
        Surah_3D[88] = true;//غاشیه
        Surah_3D[90] = true;//بلد


    }


    /**
     * Inflates a new row for every call from listRowId and styles it by position. The header row
     * hides the number and title views.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(listRowId, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_sur_title);
        TextView txtRow = (TextView) rowView.findViewById(R.id.txt_row);
        TextView txtSur_num = (TextView) rowView.findViewById(R.id.txt_sur_num);
        TextView txt_3d = (TextView) rowView.findViewById(R.id.txt_3d_title);
        txt_3d.setTypeface(tfzar);
        txt_3d.setVisibility(View.GONE);
        // Position 0 is the header, and the < 114 bound keeps the index inside the 114-element
        // array.
        if (position < 114 && position != 0 && Surah_3D[position]){
            txt_3d.setVisibility(View.VISIBLE);
        }

        txtRow.setText(web[position]);
        if (position > 0) {
            txtSur_num.setText(EnglishToArabic(String.valueOf(position)));
            // surahNames starts at surah 1, hence the minus one: row 1 reads surahNames[0].
            txtTitle.setText(surahNames[position - 1]);
            txtRow.setTypeface(tf);
        } else {//row is  0, titles
            txtSur_num.setVisibility(View.INVISIBLE);
            txtTitle.setVisibility(View.INVISIBLE);
            txtRow.setText("سوره");
            txtRow.setTypeface(tfzar);
        }

        txtTitle.setTypeface(tfzar);
        txtSur_num.setTypeface(tfzar);

        return rowView;
    }

    //change English number to Arabic method
    private String EnglishToArabic(String xString)
    {
        // Replaces each ASCII digit with its Arabic-Indic form in turn, so "12" becomes "١٢".
        // Characters other than digits pass through unchanged.
        String stringnumber = "";
        String[] arabicDigits ={"\u0660", "\u0661", "\u0662", "\u0663", "\u0664",
                "\u0665", "\u0666", "\u0667", "\u0668", "\u0669"};
        String[] englishDigits ={"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

        for(int i=0; i<10; i++){
            stringnumber = xString.replace(englishDigits[i], arabicDigits[i]);
            xString = stringnumber;
        }
        return stringnumber;
    }
}
