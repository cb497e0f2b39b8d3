/*
 * Tells the two push actions apart by their action strings. A received push is only logged. An
 * opened notification first sends an app-wide broadcast, then starts the splash screen, with the
 * notification's alert passed along.
 */
package us.elrotro.colormatch.android.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.push.PushManager;

import us.elrotro.colormatch.android.SplashActivity;

/**
 * Receives the push service's broadcasts. Opening a notification closes every MainActivity and
 * starts the app again from the splash screen with the alert as "push_message".
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			Log.v("PushReceiver", "Received: " + intent.getStringExtra(PushManager.EXTRA_ALERT));
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent broadcastIntent = new Intent();
			// Any receiver registered for this action gets it; this class only sends it.
			broadcastIntent.setAction("us.elrotro.colormatch.intent.ACTION_PUSH_NOTIFICATION");
			context.sendBroadcast(broadcastIntent);

			Intent launch = new Intent(context, SplashActivity.class);
			// Required because the context here belongs to a receiver, not an activity.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Null when the push carried no alert, since getStringExtra then returns null.
			launch.putExtra("push_message", intent.getStringExtra(PushManager.EXTRA_ALERT));
			context.startActivity(launch);
		}
	}
}
