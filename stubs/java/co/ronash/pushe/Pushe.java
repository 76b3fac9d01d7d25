// Stand-in for the Pushe push-notification SDK (co.ronash.pushe), which no registry here serves:
// initialize() does nothing; no push server is contacted.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {
    public static void initialize(Context context, boolean showDialog) {
    }
}
