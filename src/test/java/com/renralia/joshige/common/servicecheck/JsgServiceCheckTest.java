/*
 * Tests the service check that screens built on BaseJsgServiceCheckActivity run when they resume.
 * The Screen class counts each resume that the check lets through, and ServiceCheckEndpoints sets
 * what StandInServer answers. setUp starts the server and initialises the check for app id "1001"
 * with debug off. tearDown opens the service again, dismisses any dialog and initialises the check
 * with the environment's own app id, because the check lives in App and outlasts each test. The
 * tests step the activity lifecycle with ActivityController and poll the main looper until the
 * callback count or a dialog shows the answer.
 */
package com.renralia.joshige.common.servicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.BaseJsgServiceCheckActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.standin.ServiceCheckEndpoints;
import com.renralia.joshige.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class JsgServiceCheckTest {

	/** A screen on the common base that counts the resumes that the check lets through. */
	public static class Screen extends BaseJsgServiceCheckActivity {
		/**
		 * Counts the calls to onResumeAfterJsgServiceCheck. It stays 0 for as long as a
		 * maintenance or stopped dialog blocks the screen.
		 */
		int completed;

		@Override
		protected void onResumeAfterJsgServiceCheck() {
			completed++;
		}
	}

	@Before
	public void setUp() {
		StandInServer.start();
		// onceForceCheck follows each init, so the first resume in every test asks the server.
		init("1001", false);
	}

	@After
	public void tearDown() {
		// the server and the check are shared by the later tests in this sandbox
		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.OPEN, "");
		App.getJsgServiceCheck().dismissDialog();
		init(App.getEnvironmentHelper().getAppId(), false);
	}

	private static void init(String appId, boolean isDebug) {
		App.getJsgServiceCheck().initJsgServiceCheck(appId, App.getInstance().getDrawable(R.drawable.icon_push), isDebug);
		App.getJsgServiceCheck().onceForceCheck();
	}

	/**
	 * Runs at most 500 rounds of idling the main looper and sleeping 20 ms, about 10 s of wall
	 * time, so that a network answer can post its result. For example, an answer after 300 ms
	 * passes in about 15 rounds.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Gives the latest AlertDialog only while it is showing, so a dismissed dialog reads as null.
	 */
	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void openCallsBackThenAsksAgainOnlyWhenForcedOnReturn() throws Exception {
		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.OPEN, "");
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		await(() -> c.get().completed == 1);

		// within the interval the server is not asked: maintenance is not seen yet
		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.MAINTENANCE, "m");
		c.pause().resume();
		// The count reaches 2 at once, with no wait, because the earlier answer lets this resume
		// through.
		assertEquals(2, c.get().completed);
		assertNull(dialog());

		// back from the background the check is forced once
		c.pause().stop().restart().start().resume();
		await(() -> dialog() != null);
		// The count stays at 2 because the forced check finds MAINTENANCE and shows the dialog
		// instead of calling back.
		assertEquals(2, c.get().completed);
	}

	@Test
	public void maintenanceAndStoppedShowTheMessageAndNeverCallBack() throws Exception {
		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.MAINTENANCE, "12時まで\nメンテナンス中です");
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		await(() -> dialog() != null);
		assertEquals("メンテナンス中", shadowOf(dialog()).getTitle());
		// The server text is expected unchanged as the message, line break included.
		assertEquals("12時まで\nメンテナンス中です", shadowOf(dialog()).getMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> c.get().isFinishing());

		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.STOPPED, "終了しました");
		// A new screen runs its own check and gets the stopped title. Neither screen is ever let
		// through, so their counts add up to 0.
		ActivityController<Screen> s = Robolectric.buildActivity(Screen.class).setup();
		await(() -> dialog() != null);
		assertEquals("サービス停止中", shadowOf(dialog()).getTitle());
		assertEquals(0, c.get().completed + s.get().completed);
	}

	@Test
	public void anUnansweredCheckCallsBack() throws Exception {
		// the server refuses a request without an app id
		init("", false);
		// MAINTENANCE is set, yet the screen is let through and no dialog appears, because no
		// state comes back for an empty id.
		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.MAINTENANCE, "m");
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		await(() -> c.get().completed == 1);
		assertNull(dialog());
	}

	@Test
	public void debugSkipsTheCheck() {
		init("1001", true);
		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.MAINTENANCE, "m");
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		// With debug on, the callback has already run when setup() returns, so no wait is needed
		// and MAINTENANCE has no effect.
		assertEquals(1, c.get().completed);
		assertNull(dialog());
	}
}
