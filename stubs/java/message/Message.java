// Stand-in for the push SDK's message.Message: a push message with its id and type.
package message;

public abstract class Message {
    public String messageId;

    public abstract MessageType getType();
}
