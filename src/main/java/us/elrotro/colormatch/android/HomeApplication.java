/*
 * Prepares push messaging when the process starts: it starts Urban Airship, enables push, routes
 * push intents to PushReceiver and installs a custom notification builder. It also keeps the
 * application context in a static field, which code without its own context reads through
 * getAppContext.
 */
package us.elrotro.colormatch.android;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.push.BasicPushNotificationBuilder;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.Map;

import us.elrotro.colormatch.android.tools.PushReceiver;

public class HomeApplication extends Application {
	
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		UAirship.takeOff(this);
		PushManager.enablePush();
		PushManager.shared().setIntentReceiver(PushReceiver.class);
		final PushPreferences prefs = PushManager.shared().getPreferences();
		
		// The builder takes the library's default notification and changes only its icon and its
		// LED settings.
		BasicPushNotificationBuilder nb = new BasicPushNotificationBuilder() {
			@Override
			public Notification buildNotification(String alert,
					Map<String, String> extras) {
				Notification notification = super.buildNotification(alert,
						extras);
				// Honeycomb (API 11) and newer get one icon drawable, and older versions get
				// another. Each version sets the same drawable on both the status bar icon and the
				// icon slot of the expanded content view.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					notification.icon = R.drawable.ikonka_biala;
					notification.contentView.setImageViewResource(
							android.R.id.icon, R.drawable.ikonka_biala);
				} else 
				{
					notification.icon = R.drawable.ikonka_biala_old;
					notification.contentView.setImageViewResource(
							android.R.id.icon, R.drawable.ikonka_biala_old);
				}
				// FLAG_SHOW_LIGHTS must be set, or the platform ignores the LED fields below.
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				// The LED is opaque blue (alpha 0xFF). It blinks on for 1000 ms and off for 5000
				// ms, which is a 6-second cycle.
				notification.ledARGB = 0xFF009FFF;
				notification.ledOnMS = 1000;
				notification.ledOffMS = 5000;

				return notification;
			}
		};

		PushManager.shared().setNotificationBuilder(nb);
		
		
		Log.v("My Application onCreate - App APID: ",""+prefs.getPushId());
		// The context is stored last, so getAppContext returns null until Application.onCreate has
		// run this far.
		context = getApplicationContext();
	}
	
	
public static Context getAppContext() {
        return context;
    }
}
