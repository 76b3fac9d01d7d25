// Stand-in for the push SDK's messaging.MessageListener: receives each push message the SDK gets.
package messaging;

import message.Message;

public interface MessageListener {
    void onMessageReceived(Message message);
}
