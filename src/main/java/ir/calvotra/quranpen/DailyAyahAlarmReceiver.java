/*
 * Alarm handler that posts today's ayah as two notifications unless the DailyAyah database already
 * has a row for today's Shamsi date. When there is no row, TodayAyah.GetTodayAyah runs, and then
 * the Persian (fa) and Arabic (ar) texts and their ids are read from default shared preferences,
 * falling back to built-in text and "1". Both notifications open DailyAyahShow through one pending
 * intent, and the realID is then passed to TodayAyah.SetTodayAyahNotifiedById. Any exception stops
 * the remaining steps and is only logged.
 */
package ir.calvotra.quranpen;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

public class DailyAyahAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            String dt = Utility.GetCurrentShamsidate();
            TestAdapter tst = new TestAdapter(context, "DailyAyah");
            tst.createDatabase();
            tst.open();

            Cursor c = tst.CheckTodayAyahShowed(dt);
            // A non-empty cursor ends the handler here, after the database and cursor are both
            // closed.
            if(c.getCount() > 0)
            {
                tst.close();
                c.close();
                return;

            }
            c.close();
            tst.close();

            TodayAyah.GetTodayAyah(context, null);
            String txt1 = sp.getString("today_ayah_fa","آیا خداوند برای بنده اش کافی نیست؟");
            String txt2 = sp.getString("today_ayah_ar","أَلَيْسَ اللَّهُ بِكَافٍ عَبْدَهُ");
            String id1 = sp.getString("today_ayah_unrealID","1");
            String id2 = sp.getString("today_ayah_realID","1");

            NotificationCompat.Builder builder1 =
                    new NotificationCompat.Builder(context, "QuranPen_CHANNEL_ID")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(txt2)
                            .setContentText("")
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX);

            NotificationCompat.Builder builder2 =
                    new NotificationCompat.Builder(context, "QuranPen_CHANNEL_ID")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(txt1)
                            .setContentText("")
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX);

            Intent resultIntent = new Intent(context, DailyAyahShow.class);
            resultIntent.putExtra("NotifiedArabic", id2);
            resultIntent.putExtra("NotifiedFarsi", id1);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same pending
            // intent and replaces its extras; FLAG_MUTABLE gives the explicit mutability that
            // Android 12 and later require.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            builder1.setContentIntent(pendingIntent);
            builder2.setContentIntent(pendingIntent);
            Notification note1 = builder1.build();
            Notification note2 = builder2.build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Notification ids come from the ayah ids, so the Arabic and Persian notifications
            // stay separate unless id1 equals id2, in which case the second notify replaces the
            // first; a non-numeric id throws NumberFormatException, which the catch logs.
            notificationManager.notify(Integer.valueOf(id2), note1);
            notificationManager.notify(Integer.valueOf(id1), note2);

            // This call runs last, so an exception in any earlier step leaves this id unrecorded.
            TodayAyah.SetTodayAyahNotifiedById(id2, context);
        }
        catch (Exception ex)
        {
            // String.valueOf turns a null message into "null", and the log tag is empty.
            Log.println(Log.ERROR,"",String.valueOf(ex.getMessage()));
        }




    }


}
