package com.renralia.joshige.ouji2.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.ActivityServiceDelegate;
import com.renralia.joshige.ouji2.service.AppVersionCheckService;
import com.renralia.joshige.ouji2.util.ConfirmResult;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.StandInServer;
import com.renralia.joshige.standin.StandInState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(AppTestRunner.class)
public class HttpTaskTest {

	private Activity activity;

	@Before
	public void setUp() {
		StandInServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		App.setActivity(activity);
	}

	@After
	public void tearDown() {
		// Started again in case the test stopped it, so the reset and later tests find it running.
		StandInServer.start();
		StandInState.reset();
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s, before the final assert reports a timeout; each
		// round idles the main looper so posted callbacks can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private StandInState.User startGame() throws InterruptedException {
		AtomicReference<Boolean> started = new AtomicReference<>();
		// The lock is set beforehand so the assert below shows that the game start clears it.
		AppTopActivity.isDisplayLock = true;
		// The callback's value is ignored; any callback marks the start as done.
		new GameStartTask(activity).execute(value -> started.set(true));
		until(() -> started.get() != null);
		assertFalse(AppTopActivity.isDisplayLock);
		return StandInState.userBySnsId(Preference.getSavedAppSnsId());
	}

	private static Boolean confirm() throws InterruptedException {
		AtomicReference<Boolean> result = new AtomicReference<>();
		// result holds the task's boolean answer, which is false when no answer came, as the last
		// test shows.
		new RecoveryConfirmDataTask().execute(result::set);
		until(() -> result.get() != null);
		return result.get();
	}

	/**
	 * Adapts an AtomicReference into the delegate that AppVersionCheckService reports to.
	 */
	private static ActivityServiceDelegate<HashMap<String, Integer>> delegate(AtomicReference<HashMap<String, Integer>> into) {
		return new ActivityServiceDelegate<HashMap<String, Integer>>() {
			@Override
			public void onCompleted(HashMap<String, Integer> result) {
				into.set(result);
			}
		};
	}

	@Test
	public void gameStartSavesTheStartAndASecondStartIsToldItHasData() throws Exception {
		// a busy answer is asked again, and only the answer of the retry is reported
		StandInState.busyRecoveryConfirms = 1;
		// Before any game start the server holds no data for this device, so the confirm answers
		// true with NODATA.
		assertTrue(confirm());
		assertEquals(ConfirmResult.NODATA, ConfirmResult.getResult());

		StandInState.User user = startGame();
		assertNotNull(user);
		assertEquals("http://localhost:18080/site/top", Preference.getStartUrl());
		assertEquals(user.session, Preference.getSessionId());
		// AppStartTime must match the digit pattern nnnn-nn-nnnn:nn:nn; an empty or missing value
		// fails the match.
		assertTrue(App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_app_start_data), 0)
				.getString("AppStartTime", "").matches("\\d{4}-\\d\\d-\\d{4}:\\d\\d:\\d\\d"));

		assertTrue(confirm());
		// A second confirm after the start finds the saved user, so it reports RECOVERY with that
		// user's sns id.
		assertEquals(ConfirmResult.RECOVERY, ConfirmResult.getResult());
		assertEquals(user.snsId, ConfirmResult.getRecoverySnsId());
	}

	@Test
	public void requestsWithTheSavedCookieReachTheUser() throws Exception {
		StandInState.User user = startGame();
		StandInState.popupBannerIds.clear();
		// The banner ids the server answers to the popup request, expected back comma-joined as
		// "3,5".
		StandInState.popupBannerIds.addAll(List.of("3", "5"));

		new TerminalKeyRegisterTask().execute();
		new AppStartingTask().execute();
		AtomicReference<Boolean> checked = new AtomicReference<>();
		new CheckSessionTask("0").execute(value -> checked.set(true));
		AtomicReference<Boolean> popups = new AtomicReference<>();
		new PopUpRequestTask().execute(value -> popups.set(true));
		// The four requests may finish in any order, so this waits on each one's effect: both
		// callbacks, one recorded start and a stored terminal key.
		until(() -> checked.get() != null && popups.get() != null && user.starts == 1 && !user.terminalKey.isEmpty());

		assertEquals(VLinkHelper.getVID3(), user.terminalKey);
		assertEquals(1, user.sessionChecks);
		// The kind given to CheckSessionTask reaches the server unchanged.
		assertEquals("0", user.lastSessionCheckKind);
		assertEquals("3,5", Preference.getPopupIds());
	}

	@Test
	public void vlinkIdsAreKeptAndTheAccdIsLinkedToTheUser() throws Exception {
		String vid1 = VLinkHelper.getVID1();
		assertEquals(vid1, VLinkHelper.getVID1());
		// There is no accd before accessGetUniqueID has fetched one.
		assertEquals("", VLinkHelper.getVLinkAccd());

		VLinkHelper.accessGetUniqueID();
		until(() -> !VLinkHelper.getVLinkAccd().isEmpty());
		StandInState.User user = startGame();
		VLinkHelper.accessVLinkAPI();
		// After the game start, accessVLinkAPI links the fetched accd to the started user's sns id
		// on the server.
		until(() -> user.snsId.equals(StandInState.vlinkLinkOf(VLinkHelper.getVLinkAccd())));
	}

	@Test
	public void withoutAnAnswerTheCallersTakeTheirErrorPaths() throws Exception {
		// With no server running, every request below fails to connect.
		StandInServer.stop();

		assertFalse(confirm());
		assertEquals(ConfirmResult.ERROR, ConfirmResult.getResult());

		AtomicReference<HashMap<String, Integer>> version = new AtomicReference<>();
		new AppVersionCheckService().execute(delegate(version));
		AtomicReference<Boolean> checked = new AtomicReference<>();
		new CheckSessionTask("1").execute(value -> checked.set(true));
		until(() -> version.get() != null && checked.get() != null);
		// A failed version check still completes, reporting version 0.
		assertEquals(0, (int) version.get().get("version"));
	}
}
