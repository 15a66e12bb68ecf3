package com.renralia.joshige.ouji2.util;

import com.renralia.joshige.ouji2.App;

/**
 * Resource ID Getter
 * 対象画像名と、対象の定数名が一致した場合、その資源のIDを取得する。
 */
public class ResIdGetter {

	/**
	 * 画像のResourceIDを取得する。
	 * 
	 * @param imgName ResourceID を取得したい画像の名前
	 * @return 指定画像のResourceID
	 */
	public static int toImgId ( String imgName ) {
		// getIdentifier returns 0 when no drawable has this name, so callers must check for 0
		// before using the ID.
		return App.getInstance().getResources().getIdentifier(imgName, "drawable", App.getInstance().getPackageName() );
	}

	/**
	 * 文字列のResourceIDを取得する。
	 * 
	 * @param strName ResourceID を取得したい文字列の定数名
	 * @return 指定定数名を持つ文字列のResourceID
	 */
	public static int toStrId ( String strName ) {
		// Returns 0 when no string resource matches, which makes ResGetter.getStr throw.
		return App.getInstance().getResources().getIdentifier(strName, "string", App.getInstance().getPackageName());
	}

	/**
	 * ID値のResourceIDを取得する。
	 * 
	 * @param idName ResourceID を取得したいID値の定数名
	 * @return 指定定数名を持つID値のResourceID
	 */
	public static int getViewId ( String idName ) {
		return App.getInstance().getResources().getIdentifier(idName,"id", App.getInstance().getPackageName() );
	}

	/**
	 * BGMのResourceIDを取得する。
	 * 
	 * @param bgmName ResourceID を取得したいBGMの定数名
	 * @return 指定定数名を持つBGMのResourceID
	 */
	public static int getBgmId( String bgmName ) {
		// Looks in the "raw" folder, so bgmName is the file name without its extension; 0 means
		// not found.
		return App.getInstance().getResources().getIdentifier(bgmName,"raw",App.getInstance().getPackageName());
	}

	/**
	 * 数値のResourceIDを取得する。
	 * 
	 * @param integerName ResourceID を取得したい数値の定数名
	 * @return 指定定数名を持つ数値のResourceID
	 */
	public static int getIntegerId( String integerName ) {
		// Returns 0 when no integer resource matches, which makes ResGetter.getInteger throw.
		return App.getInstance().getResources().getIdentifier(integerName,"integer",App.getInstance().getPackageName());
	}
}
