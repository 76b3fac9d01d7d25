// Stand-in for the push SDK's message.MessageType: the kinds of push message, each with its wire code.
package message;

public enum MessageType {
    NOTIFICATION(1);

    public final int code;

    MessageType(int code) {
        this.code = code;
    }
}
