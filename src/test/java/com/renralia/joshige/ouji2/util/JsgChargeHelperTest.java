/*
 * Feeds the page's charge URLs to JsgChargeHelper and checks which action it moves to and which
 * handling code it returns. Each case starts from resetData then loadData. awaitNotice() saves the
 * state of a request answered with a purchase or with none, and the notice URL is then judged
 * against that state. WebviewActivity's retry and settlement flags are cleared before each test.
 */
package com.renralia.joshige.ouji2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTestRunner;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.service.PurchaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of the page's charge URLs that the purchase flow rests on. */
@RunWith(AppTestRunner.class)
public class JsgChargeHelperTest {

	/**
	 * A complete request: charge info 5, sns id 9, list 2 and a URL-encoded callback.
	 */
	private static final String REQUEST = "http://joshige/chargeRequest?u_charge_info_id=5&sns_id=9&list_id=2&call_back=http%3A%2F%2Fcb";
	/**
	 * A notice for the same charge info; each case appends its result value.
	 */
	private static final String NOTICE = "http://joshige/coinChargeCompNotify?u_charge_info_id=5&sns_id=9&call_back=http%3A%2F%2Fcb&result=";
	private JsgChargeHelper charge;

	@Before
	public void setUp() {
		WebviewActivity.retryProcess = false;
		WebviewActivity.incompleteSettlementing = false;
		charge = new JsgChargeHelper(App.getInstance(), "1001", "0", "adjust");
	}

	/** The flow waits for the notice (action 2) with the purchase data and signature of a purchase, or none. */
	private void awaitNotice(boolean purchased) {
		charge.resetData();
		charge.loadData();
		assertEquals(JsgChargeHelper.JSG_HANDLING_SUCCESS, charge.handlingJsgUrl(REQUEST));
		charge.setAction(JsgChargeHelper.JSG_ACTION_CHARGE_RESPONSE);
		charge.setPurchaseDate(purchased ? "{\"productId\":\"item_02\"}" : "");
		charge.setSignatureData(purchased ? "sig" : "");
		charge.saveData();
	}

	@Test
	public void requestMissingAParameterIsAnsweredNotBought() {
		// Each string is cut from REQUEST to drop one parameter; the last one takes its leading &
		// so the URL stays well formed.
		for (String param : new String[] {"u_charge_info_id=5&", "sns_id=9&", "list_id=2&", "&call_back=http%3A%2F%2Fcb"}) {
			charge.resetData();
			charge.loadData();
			assertEquals(JsgChargeHelper.JSG_HANDLING_SUCCESS, charge.handlingJsgUrl(REQUEST.replace(param, "")));
			// A request missing a parameter is still handled, but goes straight to the response
			// action without starting a purchase; the removed text is the failure message.
			assertEquals(param, JsgChargeHelper.JSG_ACTION_CHARGE_RESPONSE, charge.getAction());
		}
		charge.resetData();
		charge.loadData();
		charge.handlingJsgUrl(REQUEST);
		assertEquals(JsgChargeHelper.JSG_ACTION_CHARGE_REQUEST, charge.getAction());
		// With every parameter present, list 2 gives item_02.
		assertEquals("item_02", charge.getItemId());
		assertEquals(REQUEST, charge.loadRequestUrl());
		// a second request while one runs restarts the running one
		assertEquals(JsgChargeHelper.JSG_HANDLING_RESTART, charge.handlingJsgUrl(REQUEST.replace("=5&", "=6&")));
		// The running request keeps charge info 5; the 6 of the second request does not replace
		// it.
		assertEquals("5", charge.getChargeInfoId());
	}

	@Test
	public void noticeResults() {
		awaitNotice(true);
		// With a purchase waiting, results 1 and 6 are both taken as a notice.
		charge.handlingJsgUrl(NOTICE + "1");
		assertEquals(JsgChargeHelper.JSG_ACTION_CHARGE_NOTICE, charge.getAction());
		awaitNotice(true);
		charge.handlingJsgUrl(NOTICE + "6");
		assertEquals(JsgChargeHelper.JSG_ACTION_CHARGE_NOTICE, charge.getAction());
		awaitNotice(false);
		// Result 1 with no purchase data is an error that leaves the action at response; result 2
		// then completes it.
		assertEquals(JsgChargeHelper.JSG_HANDLING_ERROR, charge.handlingJsgUrl(NOTICE + "1"));
		assertEquals(JsgChargeHelper.JSG_ACTION_CHARGE_RESPONSE, charge.getAction());
		charge.handlingJsgUrl(NOTICE + "2");
		assertEquals(JsgChargeHelper.JSG_ACTION_CHARGE_COMPLETE, charge.getAction());
		awaitNotice(true);
		// Result 2 while a purchase waits is an error.
		assertEquals(JsgChargeHelper.JSG_HANDLING_ERROR, charge.handlingJsgUrl(NOTICE + "2"));
		// a notice while no purchase waits for it restarts the saved flow
		charge.setAction(JsgChargeHelper.JSG_ACTION_CHARGE_NOTICE);
		charge.saveData();
		assertEquals(JsgChargeHelper.JSG_HANDLING_RESTART, charge.handlingJsgUrl(NOTICE.replace("=5&", "=6&") + "1"));
		// The charge info stays 5 from the saved flow, not 6 from the notice.
		assertEquals("5", charge.getChargeInfoId());
		assertEquals(JsgChargeHelper.JSG_ACTION_CHARGE_NOTICE, charge.getAction());
	}

	@Test
	public void playPointItemsEndInRew() {
		// An item id ending in .rew counts as a Play Points item; the same id without it does not.
		assertTrue(PurchaseService.isGppItem("item_01.rew"));
		assertFalse(PurchaseService.isGppItem("item_01"));
	}
}
