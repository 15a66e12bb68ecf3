/*
 * Maps product IDs to their SKU detail JSON and reads the price and currency code from an entry.
 */
package com.renralia.joshige.ouji2.util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class ItemInfo extends Hashtable<String, JSONObject>{
	
	/** コンストラクタ */
	public ItemInfo() {
		super();
	}
	
	/**
	 * 商品IDに対応する商品の価格を取得する。
	 * @param productId 商品ID
	 * @return 商品の価格 商品IDに対応する商口クがない場合 0
	 */
	public int getItemPrice(final String productId) throws Exception {
		int price = 0;
		
		for (final Enumeration<String> e = this.keys(); e.hasMoreElements();) {
			final String key = e.nextElement();
			if(key.equals(productId)){
				final JSONObject skuDetails = this.get(key);
				String priceAmountMicros = skuDetails.getString("price_amount_micros");
				
				// Micros are divided by one million with integer division, so "1200000000" gives
				// 1200. A price under one unit gives 0, the same result as a missing product.
				price = (int) (Long.parseLong(priceAmountMicros) / 1000000);
				break;
			}
		}
		return price;
	}
	/**
	 * 商品IDに対応する商品の通貨単位を取得する。
	 * @param productId 商品ID
	 * @return 商品の通貨単位 商品IDに対応する商口クがない場合 「空文字」
	 */
	public String getPriceCurrencyCode(final String productId) throws Exception {
		
		String priceCurrencyCode = "";
		
		for (final Enumeration<String> e = this.keys(); e.hasMoreElements();) {
			final String key = e.nextElement();
			if(key.equals(productId)){
				final JSONObject skuDetails = this.get(key);
				// A matching entry without price_currency_code makes getString throw instead of
				// returning the empty default.
				priceCurrencyCode = skuDetails.getString("price_currency_code");
				break;
			}
		}
		return priceCurrencyCode;
	}
}
