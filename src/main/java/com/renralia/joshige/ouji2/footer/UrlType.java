/*
 * Turns a relative path into an absolute URL whose form depends on the enum constant, using
 * JsgCommonHelper and the app configuration.
 */
package com.renralia.joshige.ouji2.footer;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

public enum UrlType {
	JOSHIGE,
	SITE,
	TOP,
	RECOMMEND;

	private final static UrlType defValue = SITE;

	/**
	 * Case-insensitive name match; unknown names give SITE.
	 */
	public static final UrlType toEnum(final String val) {
		for (final UrlType type : UrlType.values()) {
			if (val.equalsIgnoreCase(type.toString())) {
				return type;
			}
		}
		return defValue;
	}

	public String getUrl(String relativeUrl){

		JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());

		if(equals(SITE)){
			return commonHelper.getAccessUrlForContents(relativeUrl);

		}else if(equals(TOP)){
			// TOP ignores relativeUrl and appends the app id query parameter to the stored start
			// URL.
			return Preference.getStartUrl() +
					"?" + App.getInstance().getString(R.string.jsg_access_param_app_id) +
					App.getEnvironmentHelper().getAppId();

		}else if(equals(RECOMMEND)){
			// RECOMMEND appends the app id to the relative path before resolving it; JOSHIGE falls
			// through to the last branch.
			return commonHelper.getAccessUrlForJoshige(relativeUrl + App.getEnvironmentHelper().getAppId());

		}else{
			return commonHelper.getAccessUrlForJoshige(relativeUrl);
		}
	}
}
