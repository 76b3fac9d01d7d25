/*
 * Robolectric tests that feed NotificationMessage objects to NotificationHandler.onMessageReceived
 * and check what follows: how many notifications the shadow NotificationManager holds, how many
 * rows MessageStore keeps in its notification table, and how the handler's MediaPlayer behaves. A
 * message id already seen must not post twice, a hidden or title-less message must neither post
 * nor be stored, and a message with a soundUrl must start playing and later be stopped by the
 * handler.
 */
package app.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import message.NotificationButton;
import message.NotificationMessage;
import storage.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own handler
     * and its mediaPlayer.
     */
    private final NotificationHandler handler = new NotificationHandler(context);

    /**
     * Only id, title and visibility vary; the content is fixed and non-empty, so only the title
     * and visible flag can trip the handler's filters.
     */
    private static NotificationMessage message(String id, String title, boolean visible) {
        NotificationMessage m = new NotificationMessage();
        m.messageId = id;
        m.title = title;
        m.content = "متن پیام";
        m.visible = visible;
        return m;
    }

    private int posted() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    /**
     * open() runs before the query so store.db is ready; each row counted here is one remembered
     * message id.
     */
    private long storedIds() {
        MessageStore store = MessageStore.getInstance(context);
        store.open();
        return DatabaseUtils.queryNumEntries(store.db, "_upstream_n_notif_table");
    }

    @Test
    public void postsAMessageOnceWithItsButtonsAndNotItsDuplicate() {
        NotificationMessage m = message("m1", "عنوان", true);
        NotificationButton button = new NotificationButton();
        button.text = "بخوانید";
        m.buttons = Collections.singletonList(button);
        handler.onMessageReceived(m);
        // A second message with the same id "m1" is a separate object; the counts of 1 below show
        // the handler deduplicates by messageId, not by identity.
        handler.onMessageReceived(message("m1", "عنوان", true));
        assertEquals(1, posted());
        assertEquals(1, storedIds());
        // The button's text becomes the title of the notification's first action.
        assertEquals("بخوانید", shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).actions[0].title.toString());
    }

    @Test
    public void skipsAMessageThatIsHiddenOrHasNoTitle() {
        handler.onMessageReceived(message("m2", "عنوان", false));
        handler.onMessageReceived(message("m3", null, true));
        // Neither message posts, and neither id is kept, so a skipped message is not remembered as
        // seen.
        assertEquals(0, posted());
        assertEquals(0, storedIds());
    }

    @Test
    public void playsTheSoundOfAMessageAndStopsIt() {
        String url = "https://sounds.example/notif.mp3";
        // Registers a 60000 ms track with a 0 ms prepare delay for this URL, so ShadowMediaPlayer
        // can prepare it without any network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        NotificationMessage m = message("m4", "عنوان", true);
        m.soundUrl = url;
        handler.onMessageReceived(m);
        // Runs the main-looper work that prepares and starts the player.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, posted());
        assertTrue(handler.mediaPlayer.isPlaying());

        // Only 30 s of looper time pass while the track lasts 60 s, so the STOPPED state must come
        // from the handler itself, not from playback reaching the end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(handler.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(handler.mediaPlayer).getState());
    }
}
