/*
 * Follows one push message from PushManager delivery to the screen that shows it. The test first
 * checks the notification's icon, LED colour and lights flag. Sending the notification's
 * contentIntent finishes the running MainActivity and starts SplashActivity. That splash then
 * leads to a MainActivity that shows the message in an alert titled "Wiadomość".
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

/** A push message, from the push service's delivery to the screen that shows it. */
public class PushTest extends AppTestCase {

	@Test
	public void openedPushFinishesMainAndNextScreenShowsMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity help = runSplash();
		help.findViewById(R.id.bNo).performClick();
		MainActivity main = follow(help, MainActivity.class);

		// The message is delivered with no extras.
		PushManager.shared().deliver("Nowe kolory!", Collections.<String, String>emptyMap());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.ikonka_biala, n.icon);
		assertEquals(0xFF009FFF, n.ledARGB);
		assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);

		assertFalse(main.isFinishing());
		n.contentIntent.send();
		// idle runs the activity start that sending the PendingIntent posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());

		// The intent started by the notification is read from the application, not from the
		// finished main activity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		final SplashActivity splash = launch(SplashActivity.class, started);
		// The splash finishes by itself; waitUntil polls until it does.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		follow(splash, MainActivity.class);
		// The newest alert dialog is the one the main screen raised for the push.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Wiadomość", dialog.getTitle().toString());
		assertEquals("Nowe kolory!", dialog.getMessage().toString());
	}
}
