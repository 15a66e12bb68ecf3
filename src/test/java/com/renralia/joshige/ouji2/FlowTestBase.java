package com.renralia.joshige.ouji2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.renralia.joshige.standin.StandInServer;
import com.renralia.joshige.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The steps the flow tests share: the stand-in server, the main looper, the screens and dialogs that the app opens. */
abstract class FlowTestBase {

	@Before
	public void startServer() {
		StandInServer.start();
		// No audio device here: the BGM "plays" for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void resetServer() {
		// A test may have stopped the server; it is started again for the next test.
		StandInServer.start();
		StandInState.reset();
	}

	static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
	}

	/** Runs the main looper (its clock 100 ms a step) until done, at most about 10 s. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// 300 steps move the looper clock by up to 30 s, so posted delays within that run.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			// Gives the server thread time to answer.
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The next activity that the app asks Android to start, past Android's own permission request. */
	static Intent next() throws InterruptedException {
		Intent[] next = new Intent[1];
		// Each intent polled is consumed; Android's permission request intents are skipped and
		// dropped.
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
		return next[0];
	}

	/** The alert dialog (not a spinner) on screen, the latest shown. */
	static AlertDialog shownAlert() {
		AlertDialog alert = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is an AlertDialog, so spinners are left out by name.
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				// The loop goes on, so the last shown one wins.
				alert = (AlertDialog) d;
			}
		}
		return alert;
	}

	/** Waits for an alert dialog. */
	static AlertDialog alert() throws InterruptedException {
		until(() -> shownAlert() != null);
		return shownAlert();
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
