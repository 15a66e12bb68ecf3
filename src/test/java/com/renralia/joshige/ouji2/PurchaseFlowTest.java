package com.renralia.joshige.ouji2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.StandInPlayStore;
import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.common.purchase.billing.PurchaseBilling;
import com.renralia.joshige.ouji2.util.JsgChargeHelper;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.standin.ChargeEndpoints;
import com.renralia.joshige.standin.StandInServer;
import com.renralia.joshige.standin.StandInState;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's purchase jobs on the billing stand-in and the stand-in server. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowBrowsingWebView.class)
public class PurchaseFlowTest {

	/**
	 * Prefix of the joshige pages; request's call_back and at() are built from it.
	 */
	private static final String JOSHIGE = "http://localhost:18080/joshige/";
	private String sns;
	private ActivityController<WebviewActivity> controller;
	private WebviewActivity activity;
	private WebView web;
	/**
	 * Filled by the replacement AdjustInstance; JUnit makes a new test instance per test, so each
	 * test starts with an empty list.
	 */
	private final List<AdjustEvent> adEvents = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Adjust's servers can't be had: the SDK's tracker keeps the events here
		adjust().set(null, new AdjustInstance() {
			@Override
			public void trackEvent(AdjustEvent event) {
				adEvents.add(event);
			}
		});
		StandInServer.start();
		StandInPlayStore.reset();
		// the app keeps its purchase state in statics, which outlive a test: as at launch
		PurchaseBilling.sharedManager().disconnectBillingClientService();
		App.setPurchaseService(null);
		BaseActivity.urlMode = BaseActivity.TopUrlMode.None;
		BaseActivity.transfer = false;
		WebviewActivity.startNotify = true;
		WebviewActivity.retryMessage = true;
		WebviewActivity.retryProcess = true;
		WebviewActivity.incompleteSettlementing = false;
		WebviewActivity.chargeErrorReponseCode = 0;
		// nanoTime keeps the user's ids unique across tests and runs, so server state from another
		// test is never matched.
		sns = StandInState.newUser("p" + System.nanoTime(), "v" + System.nanoTime()).snsId;
		JsgCommonHelper common = new JsgCommonHelper(App.getInstance());
		common.setAppSnsId(sns);
		// Saved so the activity, once opened, acts as this user.
		Preference.saveAppStartData(common);
		Preference.saveCallbackUrl("http://localhost:18080/site/top");
	}

	@After
	public void tearDown() throws Exception {
		// Restores Adjust to no instance, so later tests don't write into this test's list.
		adjust().set(null, null);
	}

	private static Field adjust() throws Exception {
		Field instance = Adjust.class.getDeclaredField("defaultInstance");
		instance.setAccessible(true);
		return instance;
	}

	/** The ad event with this token, with the VLink ids and the sns id as callback parameters. */
	private AdjustEvent adEvent(String token) {
		// Besides finding the event, asserts that every match carries VID as VID1, an empty middle
		// and VID3, plus this test's sns id. Fails with the token as its message when no event has
		// it.
		for (AdjustEvent event : adEvents) {
			if (event.eventToken.equals(token)) {
				assertEquals(VLinkHelper.getVID1() + ",," + VLinkHelper.getVID3(), event.callbackParameters.get("VID"));
				assertFalse(VLinkHelper.getVID1().isEmpty());
				assertEquals(sns, event.callbackParameters.get("sns_id"));
				return event;
			}
		}
		throw new AssertionError(token);
	}

	private void open() {
		controller = Robolectric.buildActivity(WebviewActivity.class).setup();
		activity = controller.get();
		web = activity.findViewById(R.id.webView);
		idle();
	}

	private String request() throws Exception {
		// The call_back is URL-encoded so its own query survives inside the outer one; a finished
		// purchase lands the WebView there.
		return "http://joshige/chargeRequest?u_charge_info_id=7&sns_id=" + sns + "&list_id=1&call_back="
				+ URLEncoder.encode(JOSHIGE + "finish_purchase?sns_id=" + sns, "UTF-8");
	}

	/** The page's buy button. */
	private void buy() throws Exception {
		// The app's WebViewClient intercepts this link instead of letting the WebView load it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request());
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds, before the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog counts, so one already dismissed reads as none.
		return d != null && d.isShowing() ? d : null;
	}

	private boolean dialogSays(String text) {
		AlertDialog d = dialog();
		// Title and message are joined, so the text may be in either; valueOf turns a null title
		// into text instead of throwing.
		return d != null && (String.valueOf(shadowOf(d).getTitle()) + shadowOf(d).getMessage()).contains(text);
	}

	private boolean at(String page) {
		// valueOf keeps this false, not throwing, while getUrl is still null.
		return String.valueOf(web.getUrl()).startsWith(JOSHIGE + page);
	}

	@Test
	public void buyConsumesAndLoadsCallBack() throws Exception {
		open();
		// Makes the next purchase flow succeed; cancelGrantsNothing leaves this out and expects
		// nothing granted.
		StandInPlayStore.purchaseNext();
		buy();
		waitFor(() -> at("finish_purchase"));
		assertEquals(List.of("item_01"), ChargeEndpoints.granted(sns));
		// Consumption is polled on its own, as it is not awaited by reaching the callback page.
		waitFor(() -> !StandInPlayStore.owns("item_01"));
		assertEquals(1, StandInState.userBySnsId(sns).chargeStartHistory.size());
		waitFor(() -> adEvents.stream().anyMatch(e -> e.eventToken.equals("purc01")));
		AdjustEvent purchase = adEvent("purc01");
		// item_01 is reported as 120 in JPY with the store's order id.
		assertEquals(120, purchase.revenue, 0);
		assertEquals("JPY", purchase.currency);
		assertTrue(purchase.orderId.startsWith("GPA."));
	}

	@Test
	public void cancelGrantsNothing() throws Exception {
		open();
		buy();
		waitFor(() -> at("finish_purchase"));
		assertEquals(List.of(), ChargeEndpoints.granted(sns));
		assertTrue(dialog() == null);
	}

	@Test
	public void buyAfterSupportButtonDrivesTheNewScreen() throws Exception {
		open();
		buy();
		waitFor(() -> at("finish_purchase"));
		ActivityController<WebviewActivity> first = controller;
		// Button5 starts a new WebviewActivity. The steps follow Android's order: pause the old
		// screen, create the new one from the started intent, then stop and destroy the old. The
		// second purchase must then be handled by the new screen.
		activity.findViewById(R.id.Button5).performClick();
		first.pause();
		controller = Robolectric.buildActivity(WebviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		first.stop().destroy();
		activity = controller.get();
		web = activity.findViewById(R.id.webView);
		StandInPlayStore.purchaseNext();
		buy();
		waitFor(() -> at("finish_purchase"));
		assertEquals(List.of("item_01"), ChargeEndpoints.granted(sns));
		waitFor(() -> !StandInPlayStore.owns("item_01"));
	}

	@Test
	public void pendingThenCompletedFromPurchaseHistory() throws Exception {
		open();
		StandInPlayStore.pendNext();
		buy();
		waitFor(() -> dialogSays("購入処理を保留しました"));
		// Dismissing the pending-purchase dialog grants nothing.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of(), ChargeEndpoints.granted(sns));
		// The store completes the held purchase. Loading purchase_history then makes the app find
		// it and ask, and the positive answer consumes and grants it.
		StandInPlayStore.completePending();
		activity.loadUrl(JOSHIGE + "purchase_history?app_id=1001");
		waitFor(() -> dialogSays("購入が保留になっているアイテムがあります"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !StandInPlayStore.owns("item_01"));
		assertEquals(List.of("item_01"), ChargeEndpoints.granted(sns));
		// a later return to the app is no user request to resume: nothing to say
		controller.pause().resume().pause().resume();
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(20);
			assertFalse(dialogSays("中断された購入がありません"));
		}
	}

	@Test
	public void ownedItemDeliveredOnResume() throws Exception {
		JsgChargeHelper charge = new JsgChargeHelper(App.getInstance(), "1001", "0", "adjust");
		// Leaves a charge request saved, as though a purchase was under way; with item_01 owned,
		// opening the activity must deliver it.
		charge.handlingJsgUrl(request());
		charge.saveRequestUrl("");
		StandInPlayStore.own("item_01");
		open();
		waitFor(() -> dialogSays("ダウンロードできていなかったアイテムをダウンロードしました。"));
		assertEquals(List.of("item_01"), ChargeEndpoints.granted(sns));
		assertFalse(StandInPlayStore.owns("item_01"));
	}

	@Test
	public void webPaymentReceiptOnStart() throws Exception {
		StandInState.User user = StandInState.userBySnsId(sns);
		// Two web payments, 120 and 480, so the single purc01 event reports revenue 600 and
		// carries the later order id, pay-2.
		StandInState.addWebPayment(user, StandInState.COIN, 100, 120, "pay-1");
		StandInState.addWebPayment(user, StandInState.DIA, 5, 480, "pay-2");
		open();
		waitFor(() -> dialogSays("ボルパスからの受取のお知らせ"));
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(
				"下記アイテムを受け取りました\n・購入したアイテム\nコイン　0　→　100枚\nダイヤ　0　→　5個\n\n※"));
		assertEquals(600, adEvent("purc01").revenue, 0);
		assertEquals("pay-2", adEvent("purc01").orderId);
		// adEvent fails unless the event was tracked; the install and wake events are expected
		// alongside the purchase.
		adEvent("inst01");
		adEvent("wake01");
	}

	@Test
	public void resultPageErrorDialog() throws Exception {
		open();
		StandInPlayStore.failNext(BillingResponseCode.ITEM_ALREADY_OWNED);
		buy();
		waitFor(() -> dialogSays("課金エラー"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> at("billing_help"));
		// Set by hand to 60, which makes onPageFinished on finish_purchase show the pending
		// dialog; its positive button leads to contact.
		WebviewActivity.chargeErrorReponseCode = 60;
		shadowOf(web).getWebViewClient().onPageFinished(web, JOSHIGE + "finish_purchase");
		assertTrue(dialogSays("購入処理を保留しました"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> at("contact"));
	}
}
