// Stand-in for the push SDK's storage.Preferences: the SDK's own shared preferences.
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    public final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("push_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }
}
