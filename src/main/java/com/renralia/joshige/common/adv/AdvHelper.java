/*
 * Reports attribution events for install, app start, in-app purchase and web payment, building
 * AdvInfo revenue data and handing it to ReportAdjust. Each constructor fills only what one method
 * reads: (pid, ItemInfo) serves registerPurchase, (paymentId, price) serves registerWebPayment,
 * and the no-argument form suits install and app start. Install is sent at most once, gated by a
 * stored preference value.
 */
package com.renralia.joshige.common.adv;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.ItemInfo;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.ouji2.util.ResGetter;

public class AdvHelper {
	private String paymentId;
	private String sumPrice;
	private String productId;
	private ItemInfo itemInfo;
	
	public AdvHelper() {
		
	}
	
	public AdvHelper(String paymentId, String price) {
		this.paymentId = paymentId;
		this.sumPrice = price;
	}
	
	public AdvHelper(String pid, ItemInfo info) {
		this.productId = pid;
		this.itemInfo = info;
	}

	public void registerPurchase(String purchaseId) {
		// 広告フラグが"1"の場合はアドジャストに計測データを送付しない
		String adflag = App.getInstance().getString(R.string.advertisement_flag);
		if (adflag.equals("1")) {
			return;
		}
		
		// Any failure in price lookup or tracking is discarded here, so registerPurchase never
		// throws.
		try {
			ReportAdjust.purchase(this.productId, this.itemInfo, purchaseId);	
		} catch(Exception e) {
			
		}
	}
	
	public void registerInstall() {
		String install = Preference.getInstall();
		// An empty stored value means install was not yet reported; saveInstall runs only after
		// trackEvent returns, so a throwing send leaves it unmarked.
		if (install.length() == 0) {
			String id = App.getInstance().getString(R.string.adjust_install);
			ReportAdjust.trackEvent(id, new AdvInfo());
			Preference.saveInstall();
		}
	}
	
	public void registerAppStart() {
		String id = App.getInstance().getString(R.string.adjust_wakeup);
		// Sent on every call; the empty AdvInfo carries price 0, so no revenue is attached.
		ReportAdjust.trackEvent(id, new AdvInfo());
	}
	
	/**
	 * Needs the (paymentId, price) constructor; sumPrice must parse as an int or AdvInfo throws
	 * NumberFormatException.
	 */
	public void registerWebPayment() {
		// WebpaymentでCV
		String id = ResGetter.getStr("adjust_android_purchase");
		AdvInfo adv = new AdvInfo(paymentId, sumPrice);
		ReportAdjust.trackEvent(id, adv);
	}
}
