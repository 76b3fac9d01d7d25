// Stand-in for the push SDK's util.NotificationFactory: builds the system notification for a push
// message (title, text, big text, summary, ticker, one action per button) in the SDK's channel; a tap
// on it or on a button opens the app.
package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import message.NotificationButton;
import message.NotificationMessage;

public class NotificationFactory {
    private static final String CHANNEL_ID = "push_sdk_channel";

    public static NotificationCompat.Builder create(Context context, NotificationMessage message, int id) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setSubText(message.summary)
                .setTicker(message.ticker)
                .setAutoCancel(true);
        PendingIntent openApp = open == null ? null : PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(openApp);
        if (message.buttons != null) {
            for (NotificationButton button : message.buttons) {
                builder.addAction(0, button.text, openApp);
            }
        }
        if (message.bigContent != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(message.bigTitle).bigText(message.bigContent));
        }
        return builder;
    }
}
