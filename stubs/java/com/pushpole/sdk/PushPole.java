// Stand-in for the PushPole push-notification SDK (com.pushpole.sdk), which no registry here serves:
// initialize() only records that the service was started; c_3 is the app's notification listener.
package com.pushpole.sdk;

import android.content.Context;

import org.json.JSONObject;

public class PushPole {
    public static boolean initialized;
    public static NotificationListener c_3;

    public static void initialize(Context context, boolean showDialog) {
        initialized = true;
    }

    public interface NotificationListener {
        void onNotificationReceived(NotificationData notificationData);

        void onCustomContentReceived(JSONObject customContent);
    }
}
