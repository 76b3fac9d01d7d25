// Stand-in for the push SDK's message.DeliveryCondition: a message that requires its condition is shown
// only while the device is online.
package message;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeliveryCondition {
    public static boolean isSatisfied(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
