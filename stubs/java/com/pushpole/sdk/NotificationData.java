// Stand-in for the push SDK's com.pushpole.sdk.NotificationData: the notification handed to the app's listener.
package com.pushpole.sdk;

import java.util.List;

public class NotificationData {
    public final String title, content, bigTitle, bigContent, summary, imageUrl, iconUrl, customContent;
    public final List<NotificationButtonData> buttons;

    public NotificationData(String title, String content, String bigTitle, String bigContent, String summary,
                            String imageUrl, String iconUrl, String customContent, List<NotificationButtonData> buttons) {
        this.title = title;
        this.content = content;
        this.bigTitle = bigTitle;
        this.bigContent = bigContent;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.customContent = customContent;
        this.buttons = buttons;
    }
}
