package ir.calvotra.quranpen;

import android.app.Activity;

/**
 * The one-line rows of ListAdapterJazzySimple, under the name older screens construct.
 */
public class CustomList extends ListAdapterJazzySimple {

    public CustomList(Activity context, String[] web, Integer[] imageId, int listRowId) {
        super(context, web, imageId, listRowId);
    }
}
