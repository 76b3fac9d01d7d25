package ir.calvotra.quranpen;

import android.app.Activity;

/**
 * Adapter for the juz and page lists: one string per row in txt_row, as CustomListTafsir shows
 * it. The image ids are not shown.
 */
public class ListAdapterJazzySimple extends CustomListTafsir {

    public ListAdapterJazzySimple(Activity context, String[] web, Integer[] imageId, int listRowId) {
        super(context, web, listRowId);
    }
}
