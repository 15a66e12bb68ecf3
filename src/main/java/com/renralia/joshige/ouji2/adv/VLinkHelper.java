/*
 * Static wrappers over VLinkManager that take the current activity from App and, where needed, the
 * platform and contents ids from resources. They call the link API, request a unique id, read the
 * terminal key, VID v3 and link accd values, and delete stored link data. accessVLinkAPI loads the
 * stored SNS id first.
 */
package com.renralia.joshige.ouji2.adv;

import android.app.Activity;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.vlink.sdk.VLinkManager;

/**
 * 成果測定関連Helper
 * VID,UniqueID,VLINK_ACCDに関する処理を管理します
 */

public class VLinkHelper {

    public static void accessVLinkAPI() {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(helper);

        String snsId = helper.getAppSnsId();

        // With no stored SNS id the API is not called.
        if (snsId.length() <= 0) {
            return;
        }
        Activity activity = App.getActivity();
        String platFormId = App.getInstance().getString(R.string.plat_form_id);
        String contentsId = App.getInstance().getString(R.string.contents_id);
        VLinkManager.accessVLinkAPI(activity, platFormId, contentsId, snsId);
    }

    public static void accessGetUniqueID() {
        Activity activity = App.getActivity();
        String platFormId = App.getInstance().getString(R.string.plat_form_id);
        String contentsId = App.getInstance().getString(R.string.contents_id);
        VLinkManager.accessGetUniqueID(activity, platFormId, contentsId);
    }

    /**
     * Supplies the part before the two commas in the VID callback parameter that ReportAdjust
     * builds.
     */
    public static String getVID1() {
        Activity activity = App.getActivity();
        return VLinkManager.getTerminalKey(activity);
    }

    /**
     * Supplies the part after the two commas in that VID.
     */
    public static String getVID3() {
        Activity activity = App.getActivity();
        return VLinkManager.getVIDv3(activity);
    }

    public static String getVLinkAccd() {
        Activity activity = App.getActivity();
        return VLinkManager.getVLinkAccd(activity);
    }

    /**
     * Clears both the stored API result and the accd value.
     */
    public static void deleteVLinkData() {
        Activity activity = App.getActivity();
        VLinkManager.deleteAccessVLinkAPIResult(activity);
        VLinkManager.deleteVLinkAccd(activity);
    }

}
