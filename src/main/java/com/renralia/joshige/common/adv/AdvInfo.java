/*
 * Holds one event's revenue amount, currency code and order ID for ReportAdjust. The no-argument
 * form gives price 0 and an empty currency, which ReportAdjust treats as no revenue.
 */
package com.renralia.joshige.common.adv;

import com.renralia.joshige.ouji2.util.ItemInfo;
import com.renralia.joshige.ouji2.util.ResGetter;

public class AdvInfo {
	private int	price;
	private String currencyCode;
	private String orderId;
	
	/**
	 * orderId stays null here.
	 */
	public AdvInfo() {
		price = 0;
		currencyCode = "";
	}
	
	public AdvInfo(String orderId, String price) {
		this.price = Integer.parseInt(price);
		this.currencyCode = "JPY";
		this.orderId = orderId;
	}
	
	public AdvInfo(String pid, ItemInfo info, String orderId) throws Exception {
		this.price = info.getItemPrice(pid);
		this.currencyCode = info.getPriceCurrencyCode(pid);
		this.orderId = orderId;
		
		// Falls back when ItemInfo yields price 0 or an empty currency, replacing both with the
		// resource yen price.
		if (this.price == 0 || this.currencyCode.equals("")) {
			// 価格が取得できない場合はリソースに定義された円価格を使う
			this.price = getAppItemData(pid);
			this.currencyCode = "JPY";
		}
	}

	public int getPrice() {
		return this.price;
	}
	
	public String getCurrencyCode() {
		return this.currencyCode;
	}
	
	public String getOrderId() {
		return this.orderId;
	}

	/**
	 * Scans product_id_1 through product_id_N, where N is product_quantity; if pid matches
	 * product_id_3 the result is product_price_3, and no match returns 0, leaving no revenue.
	 */
	public int getAppItemData(String pid) {
		int quantity = ResGetter.getInteger("product_quantity");
		int i = 1;
		while (i <= quantity) {
			String itemPid = ResGetter.getStr("product_id_" + String.valueOf(i));
			if (pid.equals(itemPid)) {
				return this.getItemPrice(i);
			}
			i++;
		}
		return 0;
	}
	
	private int getItemPrice(int i) {
		String priceKey = "product_price_" + String.valueOf(i);
		return ResGetter.getInteger(priceKey);
	}
}
