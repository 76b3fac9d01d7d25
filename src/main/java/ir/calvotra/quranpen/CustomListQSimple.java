/*
 * Turns parallel arrays of Arabic verse text and Persian translation into list rows. The Arabic is
 * set in the uthman.ttf asset font, and the translation in the app's Persian font at a size read
 * from preferences.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListQSimple extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] arabic;
    private final String[] farsi;
    private final int listRowId;
    Typeface tfzar;
    Typeface tfqoran;
    SharedPreferences sp;

    public CustomListQSimple(Activity context, String[] arabic, String[] farsi, int listRowId) {
        // Only arabic is passed to the superclass, so the row count follows its length. farsi must
        // be at least as long, or getView throws ArrayIndexOutOfBoundsException.
        super(context, listRowId, arabic);
        this.context = context;
        this.arabic = arabic;
        this.farsi = farsi;
        this.listRowId = listRowId;
        // Both typefaces and the preferences are loaded once per adapter instead of once per row.
        tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
        tfqoran = Typeface.createFromAsset(context.getAssets(), "fonts/uthman.ttf");
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(listRowId, null, true);
        final TextView txtarabic = rowView.findViewById(R.id.txt_arabic);
        final TextView txtfarsi = rowView.findViewById(R.id.txt_farsi);
        txtarabic.setText(arabic[position]);
        txtarabic.setTypeface(tfqoran);
        txtfarsi.setText(farsi[position]);
        // The size is read from tv_tarjomeh_size each time a row is built, so a changed preference
        // applies to rows drawn afterwards. It defaults to 14 sp.
        txtfarsi.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.getFloat("tv_tarjomeh_size", 14));
        txtfarsi.setTypeface(tfzar);
        return rowView;
    }
}
