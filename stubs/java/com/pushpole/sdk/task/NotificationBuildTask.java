// Stand-in for the push SDK's com.pushpole.sdk.task.NotificationBuildTask. The SDK reports a notification's
// publish status to its server; with no server here, the stand-in keeps the last status per message id
// in the SDK's preferences (key "publish_status_<id>").
package com.pushpole.sdk.task;

import android.content.Context;

import storage.Preferences;

public class NotificationBuildTask {
    public static void sendNotifPublishStatus(Context context, String messageId, int status) {
        Preferences.getInstance(context).prefs.edit().putInt("publish_status_" + messageId, status).apply();
    }
}
