// Stand-in for the push SDK's message.NotificationMessage: a notification push message, the fields the
// handler reads. canRepeat counts how often the message was shown (SDK preferences, "repeat_<id>").
package message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import storage.Preferences;
import util.JsonMap;

public class NotificationMessage extends Message {
    public String title, content, bigTitle, bigContent, summary, imageUrl, iconUrl, ticker, soundUrl;
    public boolean visible, forceShow, requiresCondition, allowDuplicate, wakeScreen;
    public int repeatLimit;
    public JsonMap customContent;
    public List<NotificationButton> buttons;

    @Override
    public MessageType getType() {
        return MessageType.NOTIFICATION;
    }

    public boolean canRepeat(Context context) {
        SharedPreferences prefs = Preferences.getInstance(context).prefs;
        int shown = prefs.getInt("repeat_" + messageId, 0);
        if (shown >= repeatLimit) return false;
        prefs.edit().putInt("repeat_" + messageId, shown + 1).apply();
        return true;
    }
}
