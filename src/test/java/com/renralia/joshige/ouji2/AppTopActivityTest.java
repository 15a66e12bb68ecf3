/*
 * Taps the top screen's buttons against StandInServer and checks where each one leads: the web
 * view for a new or restored game, the transfer page, or the error and restore dialogs. Each test
 * grants permissions and builds AppTopActivity afresh. FlowTestBase starts the server before each
 * test and resets it after, so a test may stop it midway. Stopping or starting StandInServer
 * between dialog clicks decides whether the next request fails or succeeds. Preference is then
 * read to see what the flow saved.
 */
package com.renralia.joshige.ouji2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.StandInServer;
import com.renralia.joshige.standin.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AppTopActivityTest extends FlowTestBase {

	/**
	 * This is the callback URL the server returns, and both a new and a restored game must save it
	 * as the start URL.
	 */
	private static final String START_PAGE = "http://localhost:18080/site/top";

	private AppTopActivity top;

	@Before
	public void openTop() {
		grantPermissions();
		top = Robolectric.buildActivity(AppTopActivity.class).setup().get();
	}

	private void tap(int id) {
		top.findViewById(id).performClick();
	}

	private static void assertWebview(Intent intent) {
		// Compares only the target class name; callers check the extras themselves.
		assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void gameStartOpensTheWebViewWithTheCallbackUrlAndSessionSaved() throws Exception {
		tap(R.id.game_start_images);

		// next() skips Android's permission request, so this is the first screen the app itself
		// opens.
		Intent web = next();
		assertWebview(web);
		assertEquals("nonmember", web.getStringExtra("activity_name"));
		assertTrue(top.isFinishing());
		// The server's user is looked up by the SNS id the app saved, and its session must match
		// the one in Preference.
		StandInState.User user = StandInState.userBySnsId(Preference.getSavedAppSnsId());
		assertEquals(START_PAGE, Preference.getStartUrl());
		assertEquals(user.session, Preference.getSessionId());
	}

	@Test
	public void gameStartWithOldDataRestoresItAfterAFailedTry() throws Exception {
		// A user registered under this device's VLinkHelper ids before the tap makes the start ask
		// about a new game, with that user's SNS id in the message.
		StandInState.User old = StandInState.newUser(VLinkHelper.getVID3(), VLinkHelper.getVID1());
		tap(R.id.game_start_images);
		AlertDialog newGame = alert();
		assertTrue(message(newGame).contains(old.snsId));

		// With the server down, the negative button (restore) fails and shows the recovery error,
		// and the confirm dialog held in AppTopActivity.dialog is closed.
		StandInServer.stop();
		newGame.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AlertDialog error = alert();
		assertEquals(top.getString(R.string.recovery_error_message), message(error));
		assertFalse(AppTopActivity.dialog.isShowing());

		// Once the server is up again, retrying from the error restores the old user's SNS id,
		// session and start URL.
		StandInServer.start();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog success = alert();
		assertEquals(top.getString(R.string.data_has_been_restored_message), message(success));
		assertEquals(old.snsId, Preference.getSavedAppSnsId());
		assertEquals(old.session, Preference.getSessionId());
		assertEquals(START_PAGE, Preference.getStartUrl());
		success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertWebview(next());
	}

	@Test
	public void restoringAnAccountTheServerNoLongerHoldsSaysThereIsNoData() throws Exception {
		StandInState.newUser(VLinkHelper.getVID3(), VLinkHelper.getVID1());
		tap(R.id.game_start_images);
		AlertDialog newGame = alert();
		// The server state is cleared after the dialog appears but before restore is chosen, so
		// the restore finds no data.
		StandInState.reset();
		newGame.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(top.getString(R.string.nodata_message), message(alert()));
	}

	@Test
	public void transferOpensTheWebViewOnTheTransferPage() throws Exception {
		tap(R.id.transfer_data);

		Intent intent = next();
		assertWebview(intent);
		// The transfer flag is static on BaseActivity. The web view built from this intent loads
		// the environment's base URL, the transfer path and the app id.
		assertTrue(BaseActivity.getTransfer());
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView view = web.findViewById(R.id.webView);
		until(() -> shadowOf(view).getLastLoadedUrl() != null);
		assertEquals(App.getEnvironmentHelper().getJoshigeUrl() + top.getString(R.string.jsg_transfer_start_request_url)
				+ App.getEnvironmentHelper().getAppId(), shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void anUnreachableServerAtGameStartShowsTheErrorsAndUnlocksTheButtons() throws Exception {
		StandInServer.stop();
		tap(R.id.game_start_images);

		// The recovery confirm fails: the check error, whose retry starts the game.
		AlertDialog confirmError = alert();
		assertEquals(top.getString(R.string.data_cofirm_error_message), message(confirmError));
		// With the server still down, this retry starts the game, and its request fails with a
		// connection error.
		confirmError.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AlertDialog connectionError = alert();
		assertEquals(top.getString(R.string.connection_error_title), String.valueOf(shadowOf(connectionError).getTitle()));
		// The display lock must already be released while the error shows, or the buttons would
		// stay locked after it.
		assertFalse(AppTopActivity.isDisplayLock);
		connectionError.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> shownAlert() == null);
		// Once the last alert is gone, no dialog at all, spinners included, may still be showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("a dialog stays over the top screen: " + d, d.isShowing());
		}
		assertNull(shadowOf(top).getNextStartedActivity());
	}
}
