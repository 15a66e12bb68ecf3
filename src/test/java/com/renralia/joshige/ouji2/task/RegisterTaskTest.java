package com.renralia.joshige.ouji2.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.service.PageStartService;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.RegistrationEndpoints;
import com.renralia.joshige.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(AppTestRunner.class)
public class RegisterTaskTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// Requests run at once on the calling thread; their results come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		App.setActivity(Robolectric.buildActivity(Activity.class).get());
	}

	/**
	 * Saves a start record for snsId with a fixed start time; that time reappears in the ad-id
	 * record below.
	 */
	private static void signIn(String snsId) {
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		helper.setAppSnsId(snsId);
		helper.setAppStartTime("20261212080000");
		Preference.saveAppStartData(helper);
	}

	/** What a site page's start runs (WebviewActivity.onPageStarted). */
	private static void pageStart() {
		new PageStartService().execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tokenIsRegisteredOnceAndAgainOnlyWhenItChanges() throws Exception {
		signIn("token-user");
		pageStart();
		// The second page start sends nothing, because the unchanged token is not registered
		// again.
		pageStart();
		assertEquals(1, RegistrationEndpoints.tokensOf("token-user").size());

		// Deleting the token of the Firebase app named FCM makes the next page start get and
		// register a new one.
		FirebaseApp.getInstance("FCM").get(FirebaseMessaging.class).deleteToken();
		pageStart();
		pageStart();
		List<String> tokens = RegistrationEndpoints.tokensOf("token-user");
		assertEquals(2, tokens.size());
		assertNotEquals(tokens.get(0), tokens.get(1));
	}

	@Test
	public void adIdIsRegisteredOnce() {
		signIn("ad-user");
		// Puts an accd under VLinkAccd in the vlink_sdk preferences, where the ad-id registration
		// reads it.
		App.getInstance().getSharedPreferences("vlink_sdk", Context.MODE_PRIVATE).edit().putString("VLinkAccd", "accd-1").commit();
		pageStart();
		assertTrue(Preference.checkAdIdRegist());
		pageStart();
		// One record, the accd and the start time joined by a space; once checkAdIdRegist is true,
		// the second page start sends nothing more.
		assertEquals(List.of("accd-1 20261212080000"), RegistrationEndpoints.adIdsOf("ad-user"));
	}
}
