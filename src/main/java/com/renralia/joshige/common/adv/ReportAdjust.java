/*
 * Builds Adjust SDK events carrying app identity callback parameters and optional revenue, then
 * sends them. purchase sends a revenue event and, for two configured products, a second event
 * without revenue. The static currencyCode is overwritten by each getAdjustEvent call.
 */
package com.renralia.joshige.common.adv;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.ItemInfo;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdjust {
	/**
	 * Shared across all calls; holds the currency of the most recent event built.
	 */
	private static String currencyCode = "";

	public static void trackEvent(String id, AdvInfo info) {

		AdjustEvent event = getAdjustEvent(id, info);
		Adjust.trackEvent(event);
	}

	/**
	 * JSON entries are added after the standard callback parameters.
	 */
	public static void trackEvent(String id, AdvInfo info, JSONObject clientParameter) {
		AdjustEvent event = getAdjustEvent(id, info);
		event = addAdjustParam(event, clientParameter);
		Adjust.trackEvent(event);
	}
	
	/**
	 * If AdvInfo construction throws, nothing is sent, including the extra event.
	 */
	public static void purchase(String pid, ItemInfo itemInfo, String orderid) throws Exception {
		AdvInfo info = new AdvInfo(pid, itemInfo, orderid);
		String id = App.getInstance().getString(R.string.adjust_android_purchase);
		trackEvent(id, info);
		
		String item8  = App.getInstance().getString(R.string.product_id_8);
		String item16 = App.getInstance().getString(R.string.product_id_16);
		// Only product_id_8 and product_id_16 trigger this additional zero-revenue event.
		if (pid.equals(item8) || pid.equals(item16)) {
			id = App.getInstance().getString(R.string.adjust_android_48Hcoin);
			trackEvent(id, new AdvInfo());
		}
	}

	public static AdjustEvent getAdjustEvent(String id, AdvInfo info) {
		JsgCommonHelper jsgHelper = new JsgCommonHelper(App.getInstance());
		// Loads stored start data into the helper before its SNS ID is read below.
		Preference.loadAppStartData(jsgHelper);
		AdjustEvent event = new AdjustEvent(id);
		// The middle slot is left empty, giving "vid1,,vid3".
		event.addCallbackParameter("VID", VLinkHelper.getVID1() + "," + "," + VLinkHelper.getVID3());
		event.addCallbackParameter("platform_id", App.getInstance().getString(R.string.plat_form_id));
		event.addCallbackParameter("contents_id", App.getInstance().getString(R.string.contents_id));
		event.addCallbackParameter("sns_id", jsgHelper.getAppSnsId());
		event.addCallbackParameter("token", id);

		double price = info.getPrice();
		currencyCode = info.getCurrencyCode();
		// Revenue and order ID are set only for a positive price with a non-empty currency; the
		// no-argument AdvInfo never qualifies.
		if (price > 0 && !currencyCode.equals("")) {
			event.setRevenue(price, currencyCode);
			// transaction IDを付加
			event.setOrderId(info.getOrderId());
		}

		return event;
	}

	private static AdjustEvent addAdjustParam(AdjustEvent adjust, JSONObject clientParameter) {
		// An empty object returns the event unchanged.
		if (clientParameter.length() <= 0) {
			return adjust;
		}
		String key;
		Iterator<String> iterator = clientParameter.keys();

		// A JSONException ends the loop; parameters added before it stay and the event is still
		// returned.
		try {
			while(iterator.hasNext()) {
				key = iterator.next();
				adjust.addCallbackParameter(key, clientParameter.getString(key));
			}
		} catch (JSONException e) {

		}

		return adjust;
	}
}
