// Stand-in for the push SDK's com.pushpole.sdk.NotificationButtonData: a button handed to the app's listener.
package com.pushpole.sdk;

public class NotificationButtonData {
    public final int id;
    public final String text;

    public NotificationButtonData(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
