/*
 * Stand-in for the Urban Airship push library's BasicPushNotificationBuilder (not served): a plain
 * stand-in. Builds a standard notification (app name as title, the alert as text, app icon) that
 * cancels itself when opened, with its content view filled in, as the app's builder changes it.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.UAirship;

import java.util.Map;

public class BasicPushNotificationBuilder {

	public Notification buildNotification(String alert, Map<String, String> extras) {
		Context context = UAirship.shared().getApplicationContext();
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getPackageManager().getApplicationLabel(
						context.getApplicationInfo()))
				.setContentText(alert)
				.setTicker(alert)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		Notification notification = builder.build();
		// The standard layout; it holds android.R.id.icon.
		notification.contentView = builder.createContentView();
		return notification;
	}
}
