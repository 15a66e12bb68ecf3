package com.renralia.joshige.ouji2.util;

import com.renralia.joshige.ouji2.App;

/**
 * Resource Getter
 * 対象定数と、名前が一致している文字列か整数値を取得する。
 */
public class ResGetter {

	/**
	 * 文字列取得。
	 * 対象の Strings に、同じ名前で定義されている文字列を取得する。
	 * 
	 * @param constName 取得したい文字列定数と同じ名前
	 * @return 指定の名称の文字列定数を返す
	 */
	public static String getStr ( String constName ) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException rather than returning null.
		return App.getInstance().getString(ResIdGetter.toStrId(constName));
	}
	
	/**
	 * 整数値取得
	 * 対象の integers に、同じ名前で定義されている整数値を取得する。
	 * 
	 * @param constName 取得したい整数値定数と同じ名前
	 * @return 指定の名称の整数値定数を返す
	 */
	public static int getInteger ( String constName ) {
		// An unknown name gives ID 0, so getInteger throws Resources.NotFoundException instead of
		// returning a default value.
		return App.getInstance().getResources().getInteger(ResIdGetter.getIntegerId(constName));
	}
}
