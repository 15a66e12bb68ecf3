/*
 * Wraps VLinkManager calls, each passing the current activity and, where needed, the platform and
 * contents IDs from resources. getVID1 and getVID3 supply the VID callback parameter that
 * ReportAdjust builds.
 */
package com.renralia.joshige.common.adv;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.vlink.sdk.VLinkManager;

public class VLinkHelper {
	public static void accessVLinkAPI() {
		JsgCommonHelper jsgHelper = new JsgCommonHelper(App.getInstance());
		Preference.loadAppStartData(jsgHelper);
		String snsId = jsgHelper.getAppSnsId();
		// With no stored SNS ID the API is not called.
		if (snsId.length() <= 0) {
			return;
		}
		VLinkManager.accessVLinkAPI(App.getActivity(), App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id), snsId);
	}
	
	public static void accessGetUniqueID() {
		VLinkManager.accessGetUniqueID(App.getActivity(), App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id));
	}
	
	public static String getVID1() {
		return VLinkManager.getTerminalKey(App.getActivity());
	}
	
	public static String getVID3() {
		return VLinkManager.getVIDv3(App.getActivity());
	}
		
	public static String getVLinkAccd() {
		return VLinkManager.getVLinkAccd(App.getActivity());
	}
	
	/**
	 * Clears both the stored API result and the stored accd value.
	 */
	public static void deleteVLinkData() {
		VLinkManager.deleteAccessVLinkAPIResult(App.getActivity());
		VLinkManager.deleteVLinkAccd(App.getActivity());
	}
}
