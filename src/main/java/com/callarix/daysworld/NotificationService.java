/*
 * Every start posts under the same fixed id, so repeated daily starts replace the notification
 * instead of stacking it. Binding is refused by returning null, and START_NOT_STICKY keeps the
 * system from restarting the service after it is killed.
 */
package com.callarix.daysworld;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainScreen's daily alarm: posts notification 6840, which opens MainScreen.
 */
public class NotificationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// FLAG_UPDATE_CURRENT reuses the one pending intent with request code 0 on every start and
		// updates it, rather than creating another each day.
		PendingIntent open = PendingIntent.getActivity(this, 0,
				new Intent(this, MainScreen.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle("Mot du jour")
				.setContentText("Le mot du jour vous attend")
				.setContentIntent(open)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(6840, notification);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
