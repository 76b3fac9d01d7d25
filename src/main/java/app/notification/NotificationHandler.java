/*
 * Handles pushed messages: a notification-type message that passes the delivery-condition and
 * repeat checks may be posted as a system notification. It then starts a service in the app's own
 * package with the message fields as JSON. The same data also goes to the PushPole.c_3 listener
 * when one is set. showNotification records each new message id in MessageStore to filter
 * duplicates, builds the notification with a random id, posts it directly or through
 * NotificationTask when a sound URL is set, can wake the screen, and reports a publish status. The
 * mediaPlayer field is read by SoundStopTask through its NotificationTask owner.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.pushpole.sdk.Constants;
import com.pushpole.sdk.NotificationButtonData;
import com.pushpole.sdk.NotificationData;
import com.pushpole.sdk.PushPole;
import com.pushpole.sdk.task.NotificationBuildTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.LogEntry;
import logging.Logger;
import message.DeliveryCondition;
import message.Message;
import message.MessageType;
import message.NotificationButton;
import message.NotificationMessage;
import messaging.MessageListener;
import storage.MessageStore;
import storage.Preferences;
import util.JsonMap;
import util.JsonUtil;
import util.NotificationFactory;
import util.RandomUtil;
import util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationHandler implements MessageListener {
    public final Context context;
    /**
     * Starts null here; SoundStopTask checks for null before trying to stop it.
     */
    public MediaPlayer mediaPlayer;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(Message message) {
        // Only notification messages, or the type matched by the Constants lookup, go further; any
        // other message is ignored, and the cast below relies on this check.
        if (MessageType.NOTIFICATION.equals(message.getType()) || Constants.a("").equals(message.getType())) {
            NotificationMessage pushNotification = (NotificationMessage) message;
            // A message with requiresCondition set is dropped unless DeliveryCondition.isSatisfied
            // passes; one without it skips the check.
            if (!pushNotification.requiresCondition || DeliveryCondition.isSatisfied(context)) {
                // A repeatLimit of zero or below means no repeat bookkeeping, so canRepeat is
                // consulted only for positive limits.
                if (pushNotification.repeatLimit <= 0 || pushNotification.canRepeat(context)) {
                    //show notification
                    if (pushNotification.iconUrl != null)
                        pushNotification.iconUrl = pushNotification.iconUrl;

                    // Module mode is a stored preference that defaults to false when absent.
                    boolean isModuleMode = Preferences.getInstance(context).prefs.getBoolean(Constants.a(""), false);

                    // Shown only when visible with a title, and in module mode only if forceShow
                    // is set. For example, module mode on with forceShow false gives no
                    // notification, but status 3 is reported below. Invisible or untitled messages
                    // show nothing and report nothing, yet still reach the service and the
                    // listener.
                    if (pushNotification.visible && pushNotification.title != null && (!isModuleMode || pushNotification.forceShow)) {
                        showNotification(pushNotification);
                    } else if (isModuleMode && pushNotification.visible && pushNotification.title != null) {
                        NotificationBuildTask.sendNotifPublishStatus(context, pushNotification.messageId, 3);
                    }

                    // setPackage makes the intent explicit to this app, so only its own service
                    // can receive it.
                    Intent service = new Intent(Constants.a(""));
                    service.setPackage(context.getPackageName());

                    if (pushNotification.customContent != null) {
                        Logger.debug("Invoking custom message handler", new LogEntry("Custom Message", pushNotification.customContent.toJson().toString()));
                        // The "json" extra is present only when custom content exists, so the
                        // receiving service must handle its absence.
                        service.putExtra("json", JsonUtil.stringify(pushNotification.customContent));
                    }

                    //make json message
                    JsonMap messageJson = new JsonMap();
                    messageJson.put("title", pushNotification.title);
                    messageJson.put("content", pushNotification.content);
                    messageJson.put("bigTitle", pushNotification.bigTitle);
                    messageJson.put("bigContent", pushNotification.bigContent);
                    messageJson.put("summary", pushNotification.summary);
                    messageJson.put("imageUrl", pushNotification.imageUrl);
                    messageJson.put("iconUrl", pushNotification.iconUrl);
                    messageJson.put("ticker", pushNotification.ticker);

                    // messageContent is always attached, with null fields put as they are.
                    service.putExtra("messageContent", JsonUtil.stringify(messageJson));

                    // Started for every accepted message, whether or not a notification was shown.
                    context.startService(service);

                    //send to listener
                    if (PushPole.c_3 != null) {
                        //buttons
                        ArrayList<NotificationButtonData> buttons = new ArrayList<>();
                        // Null buttons give an empty list, so the listener never receives null for
                        // buttons.
                        if (pushNotification.buttons != null) {
                            for (NotificationButton button : (List<NotificationButton>) pushNotification.buttons) {
                                buttons.add(new NotificationButtonData(
                                        button.id,
                                        button.text
                                ));
                            }
                        }

                        //making data
                        String customContentJson = null;
                        // Serialized once here and reused both for NotificationData and for the
                        // JSONObject parsed below.
                        if (pushNotification.customContent != null) customContentJson = pushNotification.customContent.toJson().toString();

                        NotificationData notificationData =
                                new NotificationData(
                                        pushNotification.title,
                                        pushNotification.content,
                                        pushNotification.bigTitle,
                                        pushNotification.bigContent,
                                        pushNotification.summary,
                                        pushNotification.imageUrl,
                                        pushNotification.iconUrl,
                                        customContentJson,
                                        buttons
                                );

                        //send to callback
                        PushPole.c_3.onNotificationReceived(notificationData);

                        // Runs after onNotificationReceived, so that callback has already been
                        // delivered if parsing fails here. The error is logged to both Android's
                        // log and Logger and is not rethrown.
                        if (pushNotification.customContent != null) {
                            try {
                                JSONObject customDataJson = new JSONObject(customContentJson);
                                PushPole.c_3.onCustomContentReceived(customDataJson);
                            } catch (JSONException e) {
                                Log.e("PushPole", "Failed to convert custom content to JSONObject.\n" + customContentJson, e);
                                Logger.warn("Custom content exists, but failed to get it's Json object.", new LogEntry("Cause", e.getMessage()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts one notification. A message id not yet in MessageStore is recorded first with its
     * type, a yyyy-MM-dd date string and the current time. An id already recorded is dropped
     * unless repeatLimit is positive or allowDuplicate is set: for example, repeatLimit 0,
     * allowDuplicate false and a seen id return before anything is built.
     */
    public void showNotification(NotificationMessage pushNotification) {
        //save messageID to DB for duplication check
        MessageStore dbHelper = MessageStore.getInstance(context);
        // Must be opened before contains, since both the lookup and the insert go through
        // dbHelper.db.
        dbHelper.open();
        if (!dbHelper.contains(pushNotification.messageId)) {
            String messageIdToSaveDb = pushNotification.messageId;
            int msgType = MessageType.NOTIFICATION.code;

            //creating createDate string
            String createDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();

            //creating unixTime long
            long unixTime = new Date().getTime();

            if (!dbHelper.contains(messageIdToSaveDb)) {
                ContentValues values = new ContentValues();
                values.put("gcm_msg_id", messageIdToSaveDb);
                values.put("msg_type", msgType);
                values.put("msg_create_date", createDate);
                // unixTime comes from Date.getTime, so it holds milliseconds since the epoch, not
                // seconds.
                values.put("msg_create_time", unixTime);

                // A failed insert is only logged and the notification is still shown. That id is
                // then not stored, so a later copy will not be caught as a duplicate.
                try {
                    long rowId = dbHelper.db.insertOrThrow(
                            "_upstream_n_notif_table",
                            null,
                            values
                    );
                    if (rowId == -1) {
                        Logger.info("Inserting notification messageId to android sqlite DB failed.");
                    }
                } catch (SQLException e) {
                    Logger.error("Error when inserting notification messageId to android sqlite DB: " + e.getMessage(), e);
                }
            }
        } else {
            if ((pushNotification.repeatLimit <= 0 && !pushNotification.allowDuplicate)) {
                Logger.info("Ignoring duplicate notification with MessageID = " + pushNotification.messageId);
                return;
            }
        }

        // A fresh random id per call means duplicate or repeated messages appear as separate
        // entries rather than replacing one another. The same id goes to the factory and to
        // notify.
        int mNotificationId = RandomUtil.random.nextInt();
        Notification notification = NotificationFactory.create(context, pushNotification, mNotificationId).build();

        //notify to notification manager
        if (StringUtil.isNotEmpty(pushNotification.soundUrl)) {
            // With a sound URL, the URL, id and built notification are handed to NotificationTask
            // and posting is left to it; without one, the notification is posted at once.
            NotificationTask notificationTask = new NotificationTask(NotificationHandler.this);
            notificationTask.execute(pushNotification.soundUrl, mNotificationId, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(mNotificationId, notification);
        }

        //wake the screen
        if (pushNotification.wakeScreen) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
            // ON_AFTER_RELEASE keeps it on briefly after release, so acquiring and releasing at
            // once still lights the screen.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE,
                    "com.pushpole.sdk.WAKE_LOCK"
            );
            wakeLock.acquire();
            wakeLock.release();
        }

        //send notif publish status core
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        // Reports 1 when the app may post notifications and 4 when they are disabled for it. The
        // status is sent even when posting is deferred to NotificationTask.
        if (manager.areNotificationsEnabled()) {
            NotificationBuildTask.sendNotifPublishStatus(context, pushNotification.messageId, 1);
        } else {
            NotificationBuildTask.sendNotifPublishStatus(context, pushNotification.messageId, 4);
        }
    }
}
