/*
 * Maps the stored device-transfer confirmation status to one of three outcomes and exposes the
 * transferred SNS ID. Both methods build a fresh JsgCommonHelper and fill it through
 * Preference.loadRecoveryData before reading from it.
 */
package com.renralia.joshige.ouji2.util;

import com.renralia.joshige.ouji2.App;

public enum ConfirmResult {
	/** 該当データなし（新規ユーザ) */
	NODATA,
	
	/** 端末引継ぎアカウントデータあり  */ 
	RECOVERY,
	
	/** なんらかの理由によるエラー */ 
	ERROR;
	
	/**
	 * 引継ぎ認証の結果を取得する
	 * @return ConfirmResult
	 */
	public static ConfirmResult getResult() {
 		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		Preference.loadRecoveryData(helper);
		String confirmStatus = helper.getConfirmStatus();
		// Status "0" means recovery data exists and "1" means there is none; any other value gives
		// ERROR.
		if (confirmStatus.equals("0")) {
			return ConfirmResult.RECOVERY;
		} else if (confirmStatus.equals("1")) {
			return ConfirmResult.NODATA;
		}
		return ConfirmResult.ERROR;
	}
	
	/**
	 * 引き継ぎデータのSNS IDを取得します
	 */
	public static String getRecoverySnsId(){
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		Preference.loadRecoveryData(helper);
		return helper.getRecoverySnsId();
	}
}
