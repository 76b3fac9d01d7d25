/*
 * Turns an array of reciter names into list rows. Each row shows the name, a count of downloaded
 * verses for that reciter and an image read from assets. getView looks up the reciter's folder and
 * image names in GhariInfo by list position, and highlights the row whose position matches the
 * saved ghariIndex preference.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class CustomListGhari extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] web;
    private final Integer[] imageId;
    private final int listRowId;
    Typeface tf;

    public CustomListGhari(Activity context, String[] web, Integer[] imageId, int listRowId) {
        super(context, listRowId, web);
        this.context = context;
        this.web = web;
        this.imageId = imageId;
        this.listRowId = listRowId;
        // The typeface is loaded once per adapter and shared by every row.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + Utility.font_matn_farsi);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(listRowId, null, true);
        final TextView txtGhari = rowView.findViewById(R.id.txt_ghari);
        final TextView txtDownload = rowView.findViewById(R.id.txt_tilawat_lent);
        ImageView imgGhari = rowView.findViewById(R.id.img_ghari);
        txtGhari.setText(web[position]);
        txtGhari.setTypeface(tf);
        txtDownload.setTypeface(tf);
        txtDownload.setVisibility(View.VISIBLE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The folder name is looked up by list position, so the names array must follow the same
        // order as GhariInfo's indices.
        final String ghFolderName = GhariInfo.GetghariName(position);
        // getView runs on the UI thread, so this Runnable runs immediately. It sets the label to a
        // count followed by the downloaded suffix, for example "12 دانلود شده".
        context.runOnUiThread(new Runnable() {
            public void run() {
                txtDownload.setText(Utility.GetDownloadedAyatByGhariFolderName(context, ghFolderName) + " دانلود شده");
            }
        });
        // Reads the selected reciter index, defaulting to Utility.Defaut_Ghari_Index. Only the row
        // at that position gets a light grey background and darker text.
        int sel_ghari = sp.getInt("ghariIndex", Utility.Defaut_Ghari_Index);
        if (position == sel_ghari) {
            rowView.setBackgroundColor(Color.rgb(236, 236, 236));
            txtGhari.setTextColor(Color.rgb(0, 0, 0));
            txtDownload.setTextColor(Color.rgb(119, 119, 119));
        }
        try {
            // The image file name also comes from GhariInfo by position. If the asset is missing
            // or unreadable, the exception is swallowed and the row keeps the layout's default
            // image.
            InputStream is = context.getAssets().open("ghari/" + GhariInfo.str_ghari(position));
            imgGhari.setImageDrawable(Drawable.createFromStream(is, null));
            is.close();
        } catch (Exception e) {
        }
        return rowView;
    }


}
