// Stand-in for the push SDK's message.NotificationButton: a button of a notification message.
package message;

public class NotificationButton {
    public int id;
    public String text;
}
