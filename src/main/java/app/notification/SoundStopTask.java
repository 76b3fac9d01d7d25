/*
 * Stops the notification sound player held by its NotificationTask owner's handler, if one exists
 * and is playing.
 */
package app.notification;

import logging.Logger;

public final class SoundStopTask implements Runnable {
    public final NotificationTask owner;

    public SoundStopTask(NotificationTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.handler.mediaPlayer != null && owner.handler.mediaPlayer.isPlaying()) {
                owner.handler.mediaPlayer.stop();
            }
        } catch (Exception e) {
            Logger.warn("Error in stopping media player of notification's sound", e);
        }
    }
}
