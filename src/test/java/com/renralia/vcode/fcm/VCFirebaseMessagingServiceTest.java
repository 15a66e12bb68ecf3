/*
 * Checks that push messages reaching RemoteNotificationReceiver, and direct calls to
 * VCShowNotification.sendNotify, post a notification whose tap opens LogoActivity. pushAndTap runs
 * the service for one message, reads notification 0 on channel general_1, sends its content intent
 * and returns the activity start that follows.
 */
package com.renralia.vcode.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.LogoActivity;
import com.renralia.joshige.ouji2.notification.RemoteNotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class VCFirebaseMessagingServiceTest {

	/** Hands a push to the messaging service that the manifest registers, then taps what it posted. */
	private Intent pushAndTap(Intent message, String text) throws Exception {
		Robolectric.buildService(RemoteNotificationReceiver.class, message).create().startCommand(0, 1);
		// Pushes are posted with id 0, so the second push replaces the first and the text check
		// reads the newest.
		Notification n = shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("general_1", n.getChannelId());
		assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		return shadowOf(App.getInstance()).getNextStartedActivity();
	}

	@Test
	public void dataAndNotificationMessagesEachPostANotificationThatOpensTheLauncher() throws Exception {
		String event = "com.google.firebase.MESSAGING_EVENT";
		// A data message carries its text in the message extra; a notification message carries it
		// in gcm.notification.body.
		Intent data = pushAndTap(new Intent(event).putExtra("message", "data push"), "data push");
		Intent note = pushAndTap(new Intent(event).putExtra("gcm.notification.body", "notification push"), "notification push");
		for (Intent tap : new Intent[] {data, note}) {
			assertEquals(LogoActivity.class.getName(), tap.getComponent().getClassName());
			assertEquals(Intent.ACTION_MAIN, tap.getAction());
			assertEquals(true, tap.hasCategory(Intent.CATEGORY_LAUNCHER));
		}
	}

	@Test
	public void aPackageWithoutALauncherStillPostsTheNotification() throws Exception {
		// The given package has no launcher activity, yet the notification is still posted with id
		// 5 and its tap starts LogoActivity.
		VCShowNotification.sendNotify(App.getInstance(), "com.example.absent", null, null, 0, null, "push", "r", 5, true);
		Notification n = shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getNotification(5);
		assertEquals("push", n.extras.getString(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		assertEquals(LogoActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
	}
}
