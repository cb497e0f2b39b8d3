/*
 * Stand-in for the Urban Airship push library's PushManager (not served): a plain stand-in. There
 * is no push server: deliver() stands for one push arriving. It builds the notification with the
 * app's builder, posts it, and sends ACTION_PUSH_RECEIVED to the intent receiver; opening the
 * notification sends ACTION_NOTIFICATION_OPENED to the intent receiver. Both intents name the
 * receiver class and carry EXTRA_ALERT.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.UAirship;

import java.util.Map;

public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static PushManager sShared;

	private final Context mContext;
	private final PushPreferences mPreferences;
	private Class<?> mIntentReceiver;
	private BasicPushNotificationBuilder mNotificationBuilder = new BasicPushNotificationBuilder();
	private int mNextNotificationId = 1000;

	private PushManager(Context context) {
		mContext = context;
		mPreferences = new PushPreferences(context);
	}

	/** Needs UAirship.takeOff first; makes the instance shared() returns. */
	public static void enablePush() {
		// In the Urban Airship library, enablePush starts registration with the push service. This
		// stub only creates the shared instance and makes or reads the APID, so no push ever
		// arrives except through deliver().
		sShared = new PushManager(UAirship.shared().getApplicationContext());
		Log.i("PushManager", "push enabled, APID " + sShared.mPreferences.getPushId());
	}

	public static PushManager shared() {
		return sShared;
	}

	public void setIntentReceiver(Class<?> receiver) {
		mIntentReceiver = receiver;
	}

	public void setNotificationBuilder(BasicPushNotificationBuilder builder) {
		mNotificationBuilder = builder;
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * Stands for the push server: one push with this alert and these extras (may be empty)
	 * arrives. Returns the id the notification is posted with.
	 */
	public int deliver(String alert, Map<String, String> extras) {
		int id = mNextNotificationId++;
		Notification notification = mNotificationBuilder.buildNotification(alert, extras);

		Intent opened = receiverIntent(ACTION_NOTIFICATION_OPENED, alert);
		notification.contentIntent = PendingIntent.getBroadcast(mContext, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);

		mContext.sendBroadcast(receiverIntent(ACTION_PUSH_RECEIVED, alert));
		return id;
	}

	private Intent receiverIntent(String action, String alert) {
		Intent intent = new Intent(action);
		intent.setClass(mContext, mIntentReceiver);
		intent.putExtra(EXTRA_ALERT, alert);
		return intent;
	}
}
