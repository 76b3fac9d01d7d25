/*
 * Adapter that shows each string of web as a single row, putting it in txt_row with the font named
 * by Utility.font_matn_farsi.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListTafsir extends ArrayAdapter<String>
{
    private final Activity context;
    private final String[] web;
    private final int listRowId;

    public CustomListTafsir(Activity context, String[] web, int listRowId){
        super(context, listRowId, web);
        this.context = context;
        this.web = web;
        this.listRowId = listRowId;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The row is freshly inflated on each call rather than reusing the passed-in view.
        View rowView = inflater.inflate(listRowId, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_row);
        txtTitle.setText(web[position]);
        // The typeface is created from assets again on every getView call.
        Typeface tfzar = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
        txtTitle.setTypeface(tfzar);
        return rowView;
    }
}
