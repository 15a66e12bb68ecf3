/*
 * Follows the splash screen through the checks it makes before the opening. A first launch goes to
 * the movie and then the top screen. A newer app version on the server asks for an update, in a
 * forced and a deferrable form. Maintenance keeps the splash on screen. Server answers are set
 * through StandInState and ServiceCheckEndpoints before the activity is built. FlowTestBase resets
 * that state after each test, but the maintenance test restores the shared service check itself in
 * finally.
 */
package com.renralia.joshige.ouji2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.renralia.joshige.ouji2.util.ConfirmResult;
import com.renralia.joshige.standin.ServiceCheckEndpoints;
import com.renralia.joshige.standin.StandInState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LogoActivityTest extends FlowTestBase {

	@Test
	public void firstLaunchWithPermissionsGoesFromTheSplashThroughTheOpeningToTheTop() throws Exception {
		grantPermissions();
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();

		Intent movie = next();
		assertEquals(MoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
		// The splash finishes itself as soon as it opens the movie.
		assertTrue(logo.get().isFinishing());
		// The data confirm keeps running after the movie opens; with no user on the server it
		// settles on NODATA.
		until(() -> ConfirmResult.getResult() == ConfirmResult.NODATA);

		// The opening ends (Android's part): the top screen opens.
		MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, movie).setup().get();
		shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		assertEquals(AppTopActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionAsksForTheUpdateForcedWithoutLaterAndLaterGoesOn() throws Exception {
		grantPermissions();
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// A version code one above the installed build counts as newer.
		StandInState.latestAppVersion = BuildConfig.VERSION_CODE + 1;
		StandInState.updateType = res.getInteger(R.integer.update_all_force);
		Robolectric.buildActivity(LogoActivity.class).setup();

		AlertDialog force = alert();
		// The forced form hides the negative button, so the only way on is to the store.
		assertNotEquals(View.VISIBLE, force.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		force.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent store = next();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the application id.
		assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());

		// The server version stays the same but the type now allows later, and a second splash is
		// built in the same test.
		StandInState.updateType = res.getInteger(R.integer.update_andro_later);
		Robolectric.buildActivity(LogoActivity.class).setup();
		AlertDialog later = alert();
		assertEquals("後で", later.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Choosing later goes on to the opening as if no update were waiting.
		assertEquals(MoviePlayerActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void leavingAndReturningDuringMaintenanceStaysOnTheSplash() throws Exception {
		grantPermissions();
		ServiceCheckEndpoints.setState(ServiceCheckEndpoints.MAINTENANCE, "m");
		try {
			ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
			alert();
			// The app leaves and returns while the maintenance dialog shows. After five seconds of
			// looper time the splash must still not have finished.
			logo.pause().stop().restart().start().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertFalse(logo.get().isFinishing());
		} finally {
			ServiceCheckEndpoints.setState(ServiceCheckEndpoints.OPEN, "");
			App.getJsgServiceCheck().dismissDialog();
		}
	}
}
