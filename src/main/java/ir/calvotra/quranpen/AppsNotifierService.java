package ir.calvotra.quranpen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

/**
 * Started by QpenMainActivity: tells the user once, by a notification, about the companion app that is
 * not installed yet (the words app that the exit dialog offers); a tap opens its store page.
 */
public class AppsNotifierService extends Service {

	static final String COMPANION_PACKAGE = "com.example.quranwords";
	static final int NOTIFICATION_ID = 7001;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (!sp.getBoolean("appsNotified", false)
				&& getPackageManager().getLaunchIntentForPackage(COMPANION_PACKAGE) == null) {
			Utility.CreateNotificationChannel(this);
			Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + COMPANION_PACKAGE));
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "QuranPen_CHANNEL_ID")
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("لغات قرآن")
					.setContentText("معنی واژه های قرآن را با برنامه ی لغات قرآن ببینید.")
					.setContentIntent(PendingIntent.getActivity(this, 0, store, PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
			sp.edit().putBoolean("appsNotified", true).apply();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
