/*
 * Every start creates the notification channel and builds an intent to the proxy that carries the
 * power-menu command and the connected device's name. It then pins the ongoing notification with
 * startForeground.
 */
package com.melverix.wifimousefree.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melverix.wifimouse.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.material.ClipboardProxyActivity;

/**
 * The remote toolbar: a foreground service whose notification opens the clipboard proxy with the
 * power menu for the connected computer.
 */
public class ClipboardService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager manager = getSystemService(NotificationManager.class);
		// Creating a channel that already exists changes nothing, so doing it on every start is
		// allowed.
		manager.createNotificationChannel(new NotificationChannel("remote_toolbar",
				getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		Intent proxy = new Intent(this, ClipboardProxyActivity.class)
				.putExtra("EXTRA_CMD", "CMD_POWER_MENU")
				.putExtra("TARGET_PC_EMAIL", ((rmapplication) getApplication()).getDeviceName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent and replaces its
		// extras, so a later start carries the current device name.
		Notification notification = new Notification.Builder(this, "remote_toolbar")
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.remote_toolbar))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, proxy,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		startForeground(1, notification);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
