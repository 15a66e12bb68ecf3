/*
 * Holds one footer entry's label, image and action as parsed from JSON. The getters replace
 * missing values with empty strings or fresh empty objects, so callers need no null checks. The
 * button's view id is not parsed; it is derived from its position.
 */
package com.renralia.joshige.ouji2.footer;

import com.renralia.joshige.ouji2.util.ResIdGetter;

import org.apache.commons.lang3.StringUtils;

/**
 * フッターボタン設定. JSONから生成する(FooterButtonSettingsGen)。
 * 画像はFooterImageSetting、押下時の動作はActionで持つ。
 */
public class FooterButtonSettings {

	/** フッターボタンのID名の接頭辞(Button1～Button5) */
	private static final String BUTTON_ID_PREFIX = "Button";

	/**
	 * Stays 0 until setButtonNumber is called.
	 */
	private int buttonId;
	private String label;
	private FooterImageSetting image;
	private Action action;

	/**
	 * ボタンのViewIDを取得する.
	 */
	public int getButtonId() {
		return buttonId;
	}

	/**
	 * ボタン番号(1～)から、対応するボタン(Button1～)のViewIDを設定する.
	 */
	public void setButtonNumber(int buttonNumber) {
		// For example, 3 looks up the view id named "Button3".
		this.buttonId = ResIdGetter.getViewId(BUTTON_ID_PREFIX + buttonNumber);
	}

	public String getLabel() {
		if (StringUtils.isEmpty(label)) {
			return "";
		}
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public FooterImageSetting getImage() {
		if (image == null) {
			// A new empty object is returned on each call and is not stored, so changes to it are
			// lost.
			return new FooterImageSetting();
		}
		return image;
	}

	public void setImage(FooterImageSetting image) {
		this.image = image;
	}

	public Action getAction() {
		if (action == null) {
			return new Action();
		}
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * ボタン押下時の動作. commandに応じてurl_type(UrlType)とurlを使う。
	 */
	public static class Action {
		private String command;
		private String urlType;
		private String url;

		public String getCommand() {
			if (StringUtils.isEmpty(command)) {
				return "";
			}
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public UrlType getUrlType() {
			// A null url_type is passed to UrlType.toEnum as an empty string.
			return UrlType.toEnum(StringUtils.defaultString(urlType));
		}

		public void setUrlType(String urlType) {
			this.urlType = urlType;
		}

		public String getUrl() {
			if (StringUtils.isEmpty(url)) {
				return "";
			}
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
