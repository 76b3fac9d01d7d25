/*
 * Checks the daily-ayah feature from several entry points: the surah screen's today-ayah item, the
 * archive list, the ayah screen, the alarm receiver that posts notifications, alarm scheduling by
 * the stored hour, and the 3D list. The tests start from TodayAyah.GetTodayAyah or from the
 * receiver, which store today's ayah in default shared preferences under keys such as
 * today_ayah_fa and today_ayah_realID. The tests read those keys back to know what each screen
 * should show. archiveRows opens the DailyAyah database anew to count archived rows, so a second
 * run on the same day can be shown to add none.
 */
package ir.calvotra.quranpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DailyAyahTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A tap as the surah screen's menu items take it: their touch listener acts on UP. */
    static void touch(View v) {
        // Both events use time 0 and point 0,0. DOWN goes first so the view sees a whole gesture
        // before the UP.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Takes the next recorded started-activity intent from Robolectric for the application. Each
     * call consumes one, so calls must follow the order in which screens were started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private int archiveRows() {
        // createDatabase and open are both called before the archive query.
        TestAdapter db = new TestAdapter(app, "DailyAyah");
        db.createDatabase();
        db.open();
        Cursor c = db.GetDailyAtatList();
        db.close();
        return c.getCount();
    }

    @Test
    public void overlayItemListsTodaysAyahOnceAndOpensIt() throws Exception {
        Activity sureha = AppStart.launch();
        touch(sureha.findViewById(R.id.item_todayAyah));
        Intent toList = next();
        assertEquals(DailyAyahList.class.getName(), toList.getComponent().getClassName());
        // The list screen is built from the recorded intent, as the system would start it.
        DailyAyahList list = Robolectric.buildActivity(DailyAyahList.class, toList).setup().get();

        ListView rows = list.findViewById(R.id.listViewBkmrk);
        // Exactly one row: opening the list archived today's ayah once.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The empty default makes the next assert fail if today_ayah_fa was never written.
        String fa = PreferenceManager.getDefaultSharedPreferences(app).getString("today_ayah_fa", "");
        assertFalse(fa.isEmpty());
        assertEquals(fa, ((TextView) row.findViewById(R.id.txt_tilawat_title)).getText().toString());
        // The date column shows the current Shamsi date in Arabic digits.
        assertEquals(Utility.EnglishToArabic(Utility.GetCurrentShamsidate()),
                ((TextView) row.findViewById(R.id.txt_tilawat_lent)).getText().toString());

        rows.performItemClick(row, 0, 0);
        Intent toShow = next();
        // The show screen receives the row's archive id from idInt[0] under dailyAyahArchiveID.
        assertEquals(list.idInt[0], toShow.getStringExtra("dailyAyahArchiveID"));
        DailyAyahShow show = Robolectric.buildActivity(DailyAyahShow.class, toShow).setup().get();
        assertEquals(fa, ((TextView) show.findViewById(R.id.tvAyahFa)).getText().toString());

        // opened again the same day: nothing more is archived
        Robolectric.buildActivity(DailyAyahList.class, toList).setup();
        assertEquals(1, archiveRows());
    }

    @Test
    public void alarmPostsBothNotificationsOnceADayAndTheirTapOpensTheAyah() {
        // The channel is created before the receiver runs, so the first posted notification can be
        // checked for its channel id.
        Utility.CreateNotificationChannel(app);
        // The receiver is called directly with an empty intent, in place of the alarm firing.
        new DailyAyahAlarmReceiver().onReceive(app, new Intent());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Two notifications are posted; their titles are matched below against the Arabic and
        // Persian texts of the ayah screen.
        assertEquals(2, posted.size());
        assertEquals("QuranPen_CHANNEL_ID", posted.get(0).getChannelId());
        assertEquals(1, archiveRows());

        // For a PendingIntent holding several activity intents, the last one is the screen that
        // opens on top, so that is the one built.
        Intent[] tap = shadowOf(posted.get(1).contentIntent).getSavedIntents();
        Intent toShow = tap[tap.length - 1];
        assertEquals(DailyAyahShow.class.getName(), toShow.getComponent().getClassName());
        DailyAyahShow show = Robolectric.buildActivity(DailyAyahShow.class, toShow).setup().get();
        Set<String> titles = new HashSet<>();
        for (Notification n : posted) titles.add(shadowOf(n).getContentTitle().toString());
        assertEquals(new HashSet<>(Arrays.asList(((TextView) show.findViewById(R.id.tvAyahAr)).getText().toString(),
                ((TextView) show.findViewById(R.id.tvAyahFa)).getText().toString())), titles);
        assertEquals(0, shadowOf(nm).size()); // the tap clears both

        // A second alarm on the same day posts nothing and adds no archive row.
        new DailyAyahAlarmReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(nm).size());
        assertEquals(1, archiveRows());
    }

    @Test
    public void list3DListsTheArchiveAndOpensARow() {
        // Today's ayah is picked and stored, then marked as notified by its realID, which gives
        // the 3D list its single row.
        TodayAyah.GetTodayAyah(app, null);
        String realID = PreferenceManager.getDefaultSharedPreferences(app).getString("today_ayah_realID", "");
        TodayAyah.SetTodayAyahNotifiedById(realID, app);
        SurehaList3D list = Robolectric.buildActivity(SurehaList3D.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewSureha3D);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // A row click passes the same realID on as dailyAyahArchiveID.
        assertEquals(realID, next().getStringExtra("dailyAyahArchiveID"));
    }

    @Test
    public void hourZeroStaysNeverAcrossTheAppStart() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // commit rather than apply writes the hour before AlarmRegister reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DailyAyahHour", 8).commit();
        TodayAyah.AlarmRegister(app);
        // The one scheduled alarm must fire at hour 8, repeat daily and target
        // DailyAyahAlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(DailyAyahAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // With hour 0, starting SurehaActivity must leave no alarm scheduled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DailyAyahHour", 0).commit();
        Robolectric.buildActivity(SurehaActivity.class).setup();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void ayahScreenSharesGoesToSettingsAndToTheAyah() {
        // Fills the preferences that the ayah screen and the later page check read.
        TodayAyah.GetTodayAyah(app, null);
        String realID = PreferenceManager.getDefaultSharedPreferences(app).getString("today_ayah_realID", "");
        Intent open = new Intent(app, DailyAyahShow.class).putExtra("dailyAyahArchiveID", realID);
        DailyAyahShow show = Robolectric.buildActivity(DailyAyahShow.class, open).setup().get();
        String ar = ((TextView) show.findViewById(R.id.tvAyahAr)).getText().toString();
        String nokte = ((TextView) show.findViewById(R.id.tvAyahNokteText)).getText().toString();
        assertFalse(nokte.isEmpty());
        // Without a purchase mark, the upgrade button is shown.
        assertEquals(View.VISIBLE, show.findViewById(R.id.buttonUpgrade).getVisibility());

        show.findViewById(R.id.buttonShare).performClick();
        // Share starts a chooser; the shared text is the EXTRA_TEXT of the intent wrapped under
        // EXTRA_INTENT.
        String shared = next().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains(ar) && shared.contains(nokte)
                && shared.contains(((TextView) show.findViewById(R.id.tvAyahAddress)).getText()));

        show.findViewById(R.id.buttonGoToSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());

        show.findViewById(R.id.buttonGoToAyah).performClick();
        assertEquals(QPageActivity.class.getName(), next().getComponent().getClassName());
        // Going to the ayah sets pageInt to the stored page and should_mark on the application
        // object before QPageActivity opens.
        GlobalClass gc = (GlobalClass) app;
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("today_ayah_page_num", ""),
                String.valueOf(gc.pageInt));
        assertTrue(gc.should_mark);

        // the legacy purchase mark makes AyaKherides true: upgrade is hidden
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("essedes", "essed" + Utility.IMEINumber).commit();
        // The screen is built again with the same intent so it reads the new preference.
        show = Robolectric.buildActivity(DailyAyahShow.class, open).setup().get();
        assertEquals(View.GONE, show.findViewById(R.id.buttonUpgrade).getVisibility());
    }
}
