/*
 * Plays a notification sound streamed from a URL, posts the notification, then schedules a
 * SoundStopTask on the main thread 30 seconds later. The player is stored in the
 * NotificationHandler's mediaPlayer field, so each call replaces whatever player an earlier call
 * left there.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import logging.Logger;

public final class NotificationTask {
    // how long a notification's sound may play before SoundStopTask stops it
    private static final long SOUND_PLAY_MILLIS = 30000;

    public final NotificationHandler handler;

    public NotificationTask(NotificationHandler handler) {
        this.handler = handler;
    }

    public void execute(String soundUrl, int id, Notification notification) {
        try {
            handler.mediaPlayer = new MediaPlayer();
            handler.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            handler.mediaPlayer.setDataSource(soundUrl);
            handler.mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // prepareAsync returns at once and the prepared listener starts playback, so the
            // notification below is posted without waiting for the stream to load.
            handler.mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A bad URL or unreadable source only loses the sound; the notification is still
            // posted and the stop task still scheduled.
            Logger.warn("Error in playing notification's sound", e);
        }

        NotificationManager notificationManager = (NotificationManager) handler.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);

        new Handler(Looper.getMainLooper()).postDelayed(new SoundStopTask(this), SOUND_PLAY_MILLIS);
    }
}
