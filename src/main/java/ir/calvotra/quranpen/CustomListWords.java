/*
 * Adapter that lays out a word list two entries per row: getView derives the pair's indexes in
 * wordsTxt from the row position, colors the text after the first ':' green and shades even rows
 * grey. The row count comes from web, which goes to the ArrayAdapter, so web must have no more
 * entries than wordsTxt.size() / 2, or the second get throws IndexOutOfBoundsException. With an
 * odd size, the last word is never shown.
 */
package ir.calvotra.quranpen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListWords extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] tmp;
    final ArrayList<String> wordsTxt;
    private final int listRowId;
    /**
     * wordIndex is shared across calls but is reset from position at the start of each getView, so
     * nothing carries over between rows; rowNum holds the number of complete pairs, so 7 words
     * give 3.
     */
    int wordIndex, rowNum = 0;
    Typeface tf;
    public CustomListWords(Activity context, String[] web, ArrayList<String> wordsTxt, int listRowId) {
        super(context, listRowId, web);
        this.context = context;
        this.tmp = web;
        this.wordsTxt = wordsTxt;
        this.listRowId = listRowId;
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/nabi.ttf");
        wordIndex = 0;

        rowNum = this.wordsTxt.size() / 2;
    }

    /**
     * Row position p shows entries 2p and 2p + 1, so redrawing a row shows the same pair.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = null;
        String str = "";

        rowView = inflater.inflate(listRowId, null, true);

        TextView txtTitleAr1 = (TextView) rowView.findViewById(R.id.txt_ar1);
        TextView txtTitleAr2 = (TextView) rowView.findViewById(R.id.txt_ar2);

        // Each row shows two consecutive words; the part after ':' is colored green
        wordIndex = position * 2;
        str = wordsTxt.get(wordIndex++);
        Spannable spanText = new SpannableStringBuilder(str);
        // The span runs from just after the first ':' to the end, so "abc:def" colors "def" (4 to
        // 7); with no ':', indexOf gives -1, the span starts at 0 and the whole text turns green.
        spanText.setSpan(new ForegroundColorSpan(Color.rgb(8, 132, 0)), str.indexOf(":") + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitleAr1.setText(spanText, TextView.BufferType.SPANNABLE);
        txtTitleAr1.setTypeface(tf);

        str = wordsTxt.get(wordIndex++);
        spanText = new SpannableStringBuilder(str);
        spanText.setSpan(new ForegroundColorSpan(Color.rgb(8, 132, 0)), str.indexOf(":") + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitleAr2.setText(spanText, TextView.BufferType.SPANNABLE);

        txtTitleAr2.setTypeface(tf);

        // Only even rows get a background, and odd rows keep the layout's default; this works
        // because each row is freshly inflated.
        if (position % 2 == 0) rowView.setBackgroundColor(Color.rgb(232, 232, 232));
        return rowView;
    }
}
