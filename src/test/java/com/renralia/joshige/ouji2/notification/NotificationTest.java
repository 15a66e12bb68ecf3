/*
 * Drives the app's local-notification native calls the way a page does, through nativeapi URLs
 * handed to WebServiceControllerFactory. It then checks what reaches Android: alarms scheduled on
 * the alarm manager of LocalPushSingleton, notifications posted when such an alarm fires, the
 * answer loaded back into the WebView, the menu's on/off switch and the notification channels. A
 * notification can be read only after its alarm is fired and the main looper is idled. nativeCall
 * and alarms are shared by the tests.
 */
package com.renralia.joshige.ouji2.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.AttentionActivity;
import com.renralia.joshige.ouji2.LogoActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.webapi.WebServiceControllerFactory;
import com.renralia.joshige.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class NotificationTest {

	/**
	 * A WebView on the application context; it only receives each call's answer URL, which is read
	 * back with getLastLoadedUrl.
	 */
	private final WebView webView = new WebView(App.getInstance());

	/** The page's native call, as WebviewActivity hands an overridden URL on; returns the page's answer. */
	private String nativeCall(String action, String params) throws Exception {
		// params is URI-encoded so the JSON's quotes and braces travel as one query value;
		// callback=cb names the function the answer calls.
		Uri call = Uri.parse("nativeapi://localNotification/" + action + "?params=" + Uri.encode(params) + "&callback=cb");
		new WebServiceControllerFactory(call).createFromAppCall(webView).run();
		// Idling runs whatever the call posted to the main looper, so the answer is loaded before
		// the last URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Keeps the scheduled alarms whose PendingIntent request code equals the notification type,
	 * which is how these tests tell types apart; an empty list means none is scheduled for that
	 * type.
	 */
	private static List<ScheduledAlarm> alarms(int tag) {
		ShadowAlarmManager manager = shadowOf(LocalPushSingleton.getInstance().alarmManager);
		List<ScheduledAlarm> found = new ArrayList<>();
		for (ScheduledAlarm alarm : manager.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == tag) {
				found.add(alarm);
			}
		}
		return found;
	}

	@Test
	public void setSchedulesAnAlarmThatPostsTheNotificationOnItsChannel() throws Exception {
		// The answer ends with the callback's result code in quotes: '0' on success, while the
		// error cases below answer '201'.
		assertTrue(nativeCall("set", "{\"message\":\"stamina\",\"type\":2,\"delay\":60}").endsWith(",'0');}"));
		ScheduledAlarm alarm = alarms(2).get(0);
		// delay is in seconds, so 60 gives a trigger 60000 ms from now, with 5000 ms allowed for
		// the time the call takes.
		assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 5000);

		shadowOf(LocalPushSingleton.getInstance().alarmManager).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// The notification id is the type, 2, the same number the alarm uses as its request code.
		Notification n = shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getNotification(2);
		assertEquals("contents_1", n.getChannelId());
		assertEquals("stamina", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon_push_small, n.getSmallIcon().getResId());
		assertEquals(App.getInstance().getColor(R.color.notice_icon_background), n.color);

		// Tapping the notification starts LogoActivity.
		n.contentIntent.send();
		assertEquals(LogoActivity.class.getName(),
				shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchedOffInTheMenuAFiredAlarmShowsNothing() throws Exception {
		StandInServer.start();
		ActivityController<WebviewActivity> game = Robolectric.buildActivity(WebviewActivity.class).setup();
		ShadowNotificationManager shown = shadowOf(App.getInstance().getSystemService(NotificationManager.class));
		nativeCall("set", "{\"message\":\"stamina\",\"type\":2,\"delay\":60}");
		// Clicking localPushOnButton here switches notifications off, and the alarm set before the
		// click then posts nothing, so the setting counts when the alarm fires, not when set is
		// called.
		game.get().findViewById(R.id.localPushOnButton).performClick();
		// Stopping the screen lets the alarm fire with the app in the background.
		game.pause().stop();
		shadowOf(LocalPushSingleton.getInstance().alarmManager).fireAlarm(alarms(2).get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown.size());

		game.start().resume();
		game.get().findViewById(R.id.localPushOffButton).performClick();
		nativeCall("set", "{\"message\":\"stamina\",\"type\":2,\"delay\":60}");
		shadowOf(LocalPushSingleton.getInstance().alarmManager).fireAlarm(alarms(2).get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// One notification in all: the first firing posted none, and the firing after switching
		// back on posted one.
		assertEquals(1, shown.size());
	}

	@Test
	public void cancelRemovesTheAlarm() throws Exception {
		nativeCall("set", "{\"message\":\"errand\",\"type\":7,\"delay\":600}");
		assertEquals(1, alarms(7).size());
		// cancel takes only the type and answers '0' like set.
		assertTrue(nativeCall("cancel", "{\"type\":7}").endsWith(",'0');}"));
		assertEquals(0, alarms(7).size());
	}

	@Test
	public void setWithoutMessageOrOutsideTheWindowSchedulesNothingAndAnswersAnError() throws Exception {
		// A date 30 days ahead in yyyyMMdd form; the test expects set to refuse a date that far
		// ahead.
		String in30Days = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 86400000));
		// Without a message, set schedules nothing and answers '201'.
		assertTrue(nativeCall("set", "{\"type\":3,\"delay\":60}").endsWith(",'201');}"));
		assertTrue(nativeCall("set", "{\"message\":\"event\",\"type\":4,\"date\":\"" + in30Days + "\"}").endsWith(",'201');}"));
		assertEquals(0, alarms(3).size() + alarms(4).size());
	}

	@Test
	public void channelsExistAfterAScreenOpens() {
		// Only create is run, which is already enough for the channels to exist.
		Robolectric.buildActivity(AttentionActivity.class).create();
		List<String> ids = new ArrayList<>();
		for (NotificationChannel channel : App.getInstance().getSystemService(NotificationManager.class).getNotificationChannels()) {
			ids.add(channel.getId());
		}
		// Expects the app's general channel and the channels NotificationSettings maps tags 1, 2
		// and 7 to; the id list serves as the failure message.
		assertTrue(ids.toString(), ids.containsAll(List.of(App.getInstance().getString(R.string.notification_channel_id),
				NotificationSettings.getChannelIdByTag(2), NotificationSettings.getChannelIdByTag(7), NotificationSettings.getChannelIdByTag(1))));
	}
}
