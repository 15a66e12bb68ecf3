/*
 * Sizes the footer bar at the bottom of a WebviewActivity and manages its buttons. setFooter asks
 * FooterButtonSetter for the button keys of a FooterType and passes that list to the activity. The
 * enable and query methods walk such a list: for each key they look up its FooterButtonSettings,
 * give it a 1-based slot number and find its Button by id, handling at most five slots.
 * resizeFooter derives the bar height from the screen width and stores it in footerHeight.
 */
package com.renralia.joshige.ouji2.footer;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.util.DisplayHelper;

import java.util.ArrayList;

public class FooterHelper {

	WebviewActivity webviewActivity;
	/**
	 * Slot numbers run from FOOTER_NUMBER_MIN to FOOTER_NUMBER_MAX, so the loops below handle at
	 * most five keys.
	 */
	private  static final int FOOTER_NUMBER_MIN = 1;
	private  static final int FOOTER_NUMBER_MAX = 5;
	public static final int FOOTER_WIDTH = 480;
	public static final int FOOTER_HEIGHT = 100;

	public int footerHeight;
	private float displayWidth;

	public FooterHelper(WebviewActivity activity){
		webviewActivity = activity;
	}

	/**
	 * 画面のフッターを生成する
	 */
	public void setFooter(FooterType footerType) throws Exception{
		FooterButtonSetter footerButtonSetter = new FooterButtonSetter(	webviewActivity);
		ArrayList<String> footerButtonList = footerButtonSetter.createFooterForType(footerType);

		//フッターを生成する
		webviewActivity.setFooterParams(footerButtonList);
	}

	/**
	 * Resolves the key list for the type cached in FooterType, which is ETC until setFooterType
	 * has run.
	 */
	private ArrayList<String> getFooterList() throws Exception{

		FooterButtonSetter footerButtonSetter = new FooterButtonSetter(webviewActivity);
		FooterType footerType = FooterType.getFooterType();
		return footerButtonSetter.resolveFooterList(footerType);
	}

	public void setAllbuttonEnable(ArrayList<String> footerList, boolean isEnable) throws Exception{

		int num = FOOTER_NUMBER_MIN;

		for(String buttonKey : footerList){

			FooterButtonSettings fbs = FooterButtonSettingsGen.get(buttonKey);
			fbs.setButtonNumber(num);

			Button button = webviewActivity.findViewById(fbs.getButtonId());

			button.setEnabled(isEnable);

			// Because num is incremented before the check, a list of seven keys touches slots 1 to
			// 5 and stops once num reaches 6.
			num ++;

			if(FOOTER_NUMBER_MAX < num){
				break;
			}
		}
	}

	public void setButtonEnabled(ArrayList<String> footerList, boolean isEnable, String command) throws Exception {

		int num = FOOTER_NUMBER_MIN;

		for(String buttonKey : footerList){

			FooterButtonSettings fbs = FooterButtonSettingsGen.get(buttonKey);
			fbs.setButtonNumber(num);

			num ++;
			// num has already moved past the slot just assigned, so num - 1 is that slot. A sixth
			// key gets its slot number set and then ends the loop before any button is touched.
			if(FOOTER_NUMBER_MAX < num - 1){
				break;
			}

			// Every key in the first five slots whose action command matches is changed, not just
			// the first.
			if(!fbs.getAction().getCommand().equals(command)){
				continue;
			}

			Button button = webviewActivity.findViewById(fbs.getButtonId());
			button.setEnabled(isEnable);
		}
	}

	public boolean isButtonEnabled(ArrayList<String> footerList, String command) throws Exception {

		int num = FOOTER_NUMBER_MIN;

		for(String buttonKey : footerList){

			FooterButtonSettings fbs = FooterButtonSettingsGen.get(buttonKey);
			fbs.setButtonNumber(num);

			num ++;
			if(FOOTER_NUMBER_MAX < num - 1){
				break;
			}

			if(!fbs.getAction().getCommand().equals(command)){
				continue;
			}

			Button button = webviewActivity.findViewById(fbs.getButtonId());
			return button.isEnabled();
		}
		// Returned when no key within the first five slots carries the command.
		return true;
	}

	public int resizeFooter(DisplayHelper displayHelper) {
		if(webviewActivity.mJoshigeCommonIf.checkIsTablet()) {
			displayWidth = displayHelper.getFixedRatioWidth();
		} else {
			displayWidth = displayHelper.getAppScreenWidth();
		}
		// Float division keeps the ratio: a width of 1080 gives (1080 / 480) * 100 = 225.
		footerHeight = (int)((displayWidth / FOOTER_WIDTH) * FOOTER_HEIGHT);
		// フッターバーのレイアウトを取得
		LinearLayout footerBarLayout = webviewActivity.findViewById(R.id.footerBarLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)displayWidth, footerHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		footerBarLayout.setLayoutParams(params);

		return footerHeight;
	}
}
