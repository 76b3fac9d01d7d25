package ir.calvotra.quranpen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * The daily ayah: picks it from the DailyAyah database, writes it to the today_ayah_* prefs that
 * its readers use, keeps the archive of shown ayat and the daily alarm that posts it.
 * An ayah is named by its realID (running ayah number); that is the id the archive keeps.
 */
public class TodayAyah {

    /**
     * id null: today's ayah (one per day, the days walk through the table in turn); else the ayah
     * with that realID.
     */
    public static void GetTodayAyah(Context context, String id) {
        TestAdapter tst = new TestAdapter(context, "DailyAyah");
        tst.createDatabase();
        tst.open();
        Calendar cal = Calendar.getInstance();
        long day = (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / AlarmManager.INTERVAL_DAY;
        Cursor c = id == null ? tst.GetDailyAyahOfDay(day) : tst.GetDailyAyahByRealId(id);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("today_ayah_fa", Utility.GetColumnValue(c, "txt_fa"))
                .putString("today_ayah_ar", Utility.GetColumnValue(c, "txt_ar"))
                .putString("today_ayah_unrealID", Utility.GetColumnValue(c, "id"))
                .putString("today_ayah_realID", Utility.GetColumnValue(c, "realID"))
                .putString("today_ayah_nokte", Utility.GetColumnValue(c, "nokte"))
                .putString("today_ayah_payam", Utility.GetColumnValue(c, "payam"))
                .putString("today_ayah_sur", Utility.GetColumnValue(c, "sura"))
                .putString("today_ayah_num", Utility.GetColumnValue(c, "aya"))
                .putString("today_ayah_page_num", Utility.GetColumnValue(c, "page"))
                .commit();
        c.close();
        tst.close();
    }

    /** Adds an archive row: this ayah was shown today. */
    public static void SetTodayAyahNotifiedById(String id, Context context) {
        TestAdapter tst = new TestAdapter(context, "DailyAyah");
        tst.createDatabase();
        tst.open();
        tst.InsertDailyAyahArchive(id, Utility.GetCurrentShamsidate());
        tst.close();
    }

    /** Loads the ayah archived last; with an empty archive, today's. */
    public static void GetLastNotifiedAyah(Context context) {
        TestAdapter tst = new TestAdapter(context, "DailyAyah");
        tst.createDatabase();
        tst.open();
        Cursor c = tst.GetLastArchivedDailyAyah();
        String id = c.getCount() > 0 ? Utility.GetColumnValue(c, "idAyah") : null;
        c.close();
        tst.close();
        GetTodayAyah(context, id);
    }

    /** Daily alarm at pref DailyAyahHour (1-24) that reaches DailyAyahAlarmReceiver; 0 = never. */
    public static void AlarmRegister(Context context) {
        int hour = PreferenceManager.getDefaultSharedPreferences(context).getInt("DailyAyahHour", 11);
        if (hour == 0) {
            AlarmRemove(context);
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() <= System.currentTimeMillis())
            cal.add(Calendar.DAY_OF_MONTH, 1);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, AlarmIntent(context));
    }

    public static void AlarmRemove(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(AlarmIntent(context));
    }

    private static PendingIntent AlarmIntent(Context context) {
        Intent intent = new Intent(context, DailyAyahAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
