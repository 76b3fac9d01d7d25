// Stand-in for the PushPole push-notification SDK (com.pushpole.sdk), which no registry here serves:
// initialize() does nothing; c_3 is the app's notification listener.
package com.pushpole.sdk;

import android.content.Context;

import org.json.JSONObject;

public class PushPole {
    public static NotificationListener c_3;

    public static void initialize(Context context, boolean showDialog) {
    }

    public interface NotificationListener {
        void onNotificationReceived(NotificationData notificationData);

        void onCustomContentReceived(JSONObject customContent);
    }
}
