/*
 * Classifies a page URL into a footer type and caches the result for later reads through
 * getFooterType().
 */
package com.renralia.joshige.ouji2.footer;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.BaseActivity;
import com.renralia.joshige.ouji2.util.UriWrapper;

public enum FooterType {
	TRANSFER,
	JSG,
	ETC;

	private static final FooterType defValue = ETC;

	/**
	 * Matches names case-insensitively and falls back to ETC for unknown text; a null argument
	 * throws NullPointerException.
	 */
	public static final FooterType toEnum(final String val){
		for(final FooterType type : values()){
			if(val.equalsIgnoreCase(type.toString())){
				return type;
			}
		}
		return defValue;
	}

	private static FooterType footerType;
	public static void setFooterType(String url) {
		try {
			// On failure the exception is printed and the previously cached type stays in place.
			footerType = getFooterType(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static FooterType getFooterType() {

		if(footerType != null) {
			return footerType;
		}
		return defValue;
	}

	public static FooterType getFooterType(String url) throws Exception {

		// Pages under the configured site path map to TRANSFER or JSG depending on BaseActivity's
		// transfer flag; all others map to ETC.
		if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl())) {
			// ジョシ毛動画サイトの場合

			if(BaseActivity.getTransfer()){
				// ジョシ毛動画転送の場合
				return FooterType.TRANSFER;
			}else{
				// ジョシ毛動画転送でない場合
				return FooterType.JSG;
			}
		} else {
			// ジョシ毛動画サイト以外
			return FooterType.ETC;
		}
	}
}
