/*
 * Sends Adjust tracking events through ReportAdjust at three points: a purchase, the first install
 * and each app start.
 */
package com.renralia.joshige.ouji2.adv;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.ItemInfo;
import com.renralia.joshige.ouji2.util.Preference;

/**
 * 外部ツールと連携すパーラメーター
 *
 */
public class AdvHelper {

    private String productId;
    private ItemInfo itemInfo;

    public AdvHelper() {
    }

    public AdvHelper(String productId, ItemInfo itemInfo) {
        this.productId = productId;
        this.itemInfo = itemInfo;
    }

    /**
     * 課金時のトラッキング処理
     */
    public void registerPurchase(String orderId) {
        // An advertisement_flag of "1" turns off purchase tracking. Any exception from building or
        // sending the event is swallowed, so tracking cannot break the purchase path.
        if (App.getInstance().getString(R.string.advertisement_flag).equals("1")) {
            // ad flagが"1"の場合はトラッキングしない
            return;
        }
        try {
            ReportAdjust.purchase(this.productId, this.itemInfo, orderId);
        } catch (Exception e) {
            //noop
        }
    }

    /**
     * インストールの時に実行処理
     */
    public void registerInstall() {
        // An empty stored install marker means the install was never reported; saving the marker
        // afterwards keeps this from sending again.
        if (Preference.getInstall().length() == 0) {
            ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_install), new AdvInfo());
            Preference.saveInstall();
        }
    }

    /**
     *　アプリ起動の時に実行処理
     */
    public void registerAppStart() {
        ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_wakeup), new AdvInfo());
    }
}
