/*
 * Turns a string-array resource of JSON button settings, chosen by footer type, into the footer's
 * images, labels and click handling. createFooterForParams parses each entry with
 * FooterButtonSettingsGen. Entries one to five go to Button1 to Button5 with label, command and
 * image; any later entry sets only the footer bar image. Each image is first taken from bundled
 * drawables, then replaced by a copy downloaded on a background thread and posted back to the main
 * thread.
 */
package com.renralia.joshige.ouji2.footer;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.delegate.FooterButtonImageDelegate;
import com.renralia.joshige.ouji2.util.ResIdGetter;

import org.apache.commons.lang3.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * フッターボタン設定の一覧をフッター種別ごとに取得し、フッターのボタン(Button1～Button5)と
 * フッターバーに画像・表示名・押下時の動作を設定する。
 * 一覧は6件で、1～5件目がボタン、6件目がフッターバーの設定。
 */
public class FooterButtonSetter {

	private static final int FOOTER_BUTTON_COUNT = 5;

	private WebviewActivity webviewActivity;

	public FooterButtonSetter(WebviewActivity activity) {
		webviewActivity = activity;
	}

	/**
	 * フッター種別のボタン設定一覧を生成する.
	 */
	public ArrayList<String> createFooterForType(FooterType footerType) throws Exception {
		return resolveFooterList(footerType);
	}

	/**
	 * フッター種別に対応するボタン設定一覧(JSON文字列)を取得する.
	 */
	public ArrayList<String> resolveFooterList(FooterType footerType) throws Exception {
		int arrayId;
		// TRANSFER and JSG have their own arrays; any other value, including null, uses the etc
		// array.
		if (footerType == FooterType.TRANSFER) {
			arrayId = R.array.footer_settings_transfer;
		} else if (footerType == FooterType.JSG) {
			arrayId = R.array.footer_settings_jsg;
		} else {
			arrayId = R.array.footer_settings_etc;
		}
		return new ArrayList<String>(Arrays.asList(webviewActivity.getResources().getStringArray(arrayId)));
	}

	/**
	 * ボタン設定一覧からフッターを生成する.
	 */
	public void createFooterForParams(ArrayList<String> footerParams) throws Exception {
		// num starts at 1 so list position maps straight to the button number; the sixth and all
		// later entries set the footer bar.
		int num = 1;
		for (String buttonKey : footerParams) {
			// A parse error is thrown out of the method and stops the remaining entries from being
			// applied.
			final FooterButtonSettings fbs = FooterButtonSettingsGen.get(buttonKey);
			final View view;
			if (num <= FOOTER_BUTTON_COUNT) {
				fbs.setButtonNumber(num);
				Button button = webviewActivity.findViewById(fbs.getButtonId());
				button.setText(fbs.getLabel());
				setCommand(button, fbs.getAction());
				view = button;
			} else {
				view = webviewActivity.findViewById(R.id.footerBarLayout);
			}
			setImage(view, fbs.getImage());
			num++;
		}
	}

	/**
	 * ボタン押下時の動作を設定する. "support"は画面側で設定済みのため変更しない。
	 */
	private void setCommand(Button button, final FooterButtonSettings.Action action) {
		final String command = action.getCommand();
		// Any other command, including the empty one from a missing action, leaves the listener
		// already on the button unchanged.
		if (!Arrays.asList("back", "reload", "top", "menu", "url").contains(command)) {
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (command.equals("back")) {
					webviewActivity.back();
				} else if (command.equals("reload")) {
					webviewActivity.reload();
				} else if (command.equals("top")) {
					webviewActivity.goToTop();
				} else if (command.equals("menu")) {
					webviewActivity.MenuButton_OnClick();
				} else {
					// The "url" case resolves the page through the UrlType named by url_type,
					// applied to the url value.
					webviewActivity.loadUrl(action.getUrlType().getUrl(action.getUrl()));
				}
			}
		});
	}

	/**
	 * アプリ内の同名画像を設定し、サイト上の画像が取得できたら差し替える.
	 */
	private void setImage(final View view, FooterImageSetting image) {
		// An empty file name leaves the view's current background untouched and skips the
		// download.
		if (StringUtils.isEmpty(image.getFileName())) {
			return;
		}
		// The bundled drawable is looked up by the base file name; if none exists (id 0), the
		// download is still tried.
		int imageId = ResIdGetter.toImgId(image.getBaseFileName());
		if (imageId != 0) {
			view.setBackgroundResource(imageId);
		}
		// The download address is the file name with the datetime parameter appended.
		loadImage(image.getFileName() + image.getDatetimeParam(), new FooterButtonImageDelegate() {
			@Override
			public void onImageLoaded(Drawable drawable) {
				view.setBackground(drawable);
			}
		});
	}

	private void loadImage(final String imageUrl, final FooterButtonImageDelegate delegate) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure, and a stream that decodes to no drawable, leaves the bundled
					// image in place with no callback.
					HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
					try (InputStream is = connection.getInputStream()) {
						final Drawable drawable = Drawable.createFromStream(is, imageUrl);
						if (drawable == null) {
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								delegate.onImageLoaded(drawable);
							}
						});
					} finally {
						// Runs after the try-with-resources has closed the stream, whether or not
						// decoding succeeded.
						connection.disconnect();
					}
				} catch (Exception e) {
					// 取得できない場合はアプリ内の画像のまま
				}
			}
		}).start();
	}
}
