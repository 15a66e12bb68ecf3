/*
 * Drives WebviewActivity under Robolectric to check the local-push buttons. Clicking
 * localPushOnButton shows localPushOffButton, and a posted notification is gone after the activity
 * pauses. With notifications disabled, clicking localPushOffButton shows the permission dialog,
 * its positive button opens the app-details settings screen, and the local notification setting
 * stays invalid. Once notifications are enabled, the same click makes the setting valid and shows
 * localPushOnButton.
 */
package com.renralia.joshige.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.notification.LocalNotificationSetting;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class NotificationPermissionTest {

	@Test
	public void supportMenuSwitchTurnsOffAndTurnsOnOnlyWithPermission() {
		StandInServer.start();
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
		ActivityController<WebviewActivity> screen = Robolectric.buildActivity(WebviewActivity.class).setup();
		WebviewActivity activity = screen.get();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		View on = activity.findViewById(R.id.localPushOnButton);
		View off = activity.findViewById(R.id.localPushOffButton);

		on.performClick();
		assertEquals(View.VISIBLE, off.getVisibility());
		// Posts a notification on the general_1 channel so that the size check after pause proves
		// the activity removed it.
		manager.notify(1, new Notification.Builder(activity, "general_1").setSmallIcon(R.drawable.icon_push_small).build());
		screen.pause();
		assertEquals(0, shadowOf(manager).size());
		screen.resume();

		// With notifications disabled, the click must not validate the setting; instead it raises
		// the dialog identified below by its title.
		shadowOf(manager).setNotificationsEnabled(false);
		off.performClick();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("通知設定変更のお願い", shadowOf(alert).getTitle());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so any work posted by the dialog click runs before the started
		// activity is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(LocalNotificationSetting.getInstance().isValid());

		shadowOf(manager).setNotificationsEnabled(true);
		off.performClick();
		// Only after notifications are re-enabled does the same click turn the setting valid.
		assertTrue(LocalNotificationSetting.getInstance().isValid());
		assertEquals(View.VISIBLE, on.getVisibility());
	}
}
