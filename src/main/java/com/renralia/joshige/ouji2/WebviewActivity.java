/*
 * Runs the app's main web screen: it picks a start URL from the current top URL mode, loads it in
 * a WebView with an extended user agent and restored cookies, and overlays a slide-in support menu
 * and a footer bar. The nested WebViewClient handles page start, URL overrides, page finish and
 * load errors. Through it the screen runs service checks, dispatches native-API and link-key
 * commands, handles data-transfer responses and drives the charge flow. Charge progress is kept in
 * static flags on this class and in data the charge helper saves and reloads, and
 * startJsgChargeFlow advances it by the saved action number. The reloadView overlay and the
 * isDisplayLock flag block input while a page loads, and onPageFinished clears them.
 */
package com.renralia.joshige.ouji2;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renralia.joshige.common.adv.AdvHelper;
import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.common.notification.NotificationPermission;
import com.renralia.joshige.common.notification.NotificationPermissionInterface;
import com.renralia.joshige.common.purchase.intreface.PurchaseActionCallback;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.ouji2.delegate.ActivityServiceDelegate;
import com.renralia.joshige.ouji2.delegate.OverSessionDialogDelegate;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.dialog.alert.OverSessionTimeDialog;
import com.renralia.joshige.ouji2.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.ouji2.footer.FooterAnimator;
import com.renralia.joshige.ouji2.footer.FooterButtonSetter;
import com.renralia.joshige.ouji2.footer.FooterHelper;
import com.renralia.joshige.ouji2.footer.FooterType;
import com.renralia.joshige.ouji2.movie.PlayMovieManager;
import com.renralia.joshige.ouji2.notification.LocalNotificationSetting;
import com.renralia.joshige.ouji2.service.AppStartingService;
import com.renralia.joshige.ouji2.service.PageStartService;
import com.renralia.joshige.ouji2.service.PurchaseService;
import com.renralia.joshige.ouji2.task.CheckSessionTask;
import com.renralia.joshige.ouji2.task.SaveImageAsyncTask;
import com.renralia.joshige.ouji2.util.DisplayHelper;
import com.renralia.joshige.ouji2.util.DownloadProgressHelper;
import com.renralia.joshige.ouji2.util.JsgChargeHelper;
import com.renralia.joshige.ouji2.util.JsgLogHelper;
import com.renralia.joshige.ouji2.util.LocationViewHelper;
import com.renralia.joshige.ouji2.util.MailHelper;
import com.renralia.joshige.ouji2.util.MovieType;
import com.renralia.joshige.ouji2.util.PermissionHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.ouji2.util.UriWrapper;
import com.renralia.joshige.ouji2.webapi.MoviePlayService;
import com.renralia.joshige.ouji2.webapi.WebDTO;
import com.renralia.joshige.ouji2.webapi.WebServiceController;
import com.renralia.joshige.ouji2.webapi.WebServiceControllerFactory;
import com.renralia.joshige.ouji2.webviewif.ControlButton;
import com.renralia.joshige.ouji2.webviewif.ControlUrl;
import com.renralia.joshige.ouji2.webviewif.ControlView;
import com.renralia.joshige.ouji2.webviewif.OnKeyboardVisibilityListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Implements the button, URL and view control interfaces so other components can drive this
 * screen; the static instance field and getInstance give them the most recently created activity.
 */
public class WebviewActivity extends BaseJsgServiceCheckActivity implements ControlButton, ControlUrl, ControlView, OnKeyboardVisibilityListener {
	/** 起動呼び出し種別：アプリ起動 */
    public static final String CALL_KIND_APP_START = "0";
    /** 起動呼び出し種別：データ引継 */
    public static final String CALL_KIND_TRANSFER = "1";
    /**
     * Upper bound for googleConnectionCount in action 2 of startJsgChargeFlow: the purchase
     * service is restarted on the first five calls that see response code 0 with empty signature
     * data, and from the sixth call on nothing is started until the counter is reset.
     */
    private static final int SIGNATURE_RETRY_COUNT = 5;
	/**
	 * Used both as the item id when the options menu is built and as the key for findItem in
	 * onPrepareOptionsMenu, so each must stay unique.
	 */
	private static final int MENU_RELOAD = 0;
	private static final int MENU_EXIT = 1;
	/**
	 * Static so other classes can reach the menu panel; its visibility decides whether touches
	 * reach the WebView and whether page finish keeps the WebView hidden.
	 */
	public static LinearLayout menupopupLayout;
	private ImageButton		cacheClearButton;
	private ImageButton		closeButton;
	private ImageButton		localPushOnButton;
	private ImageButton		localPushOffButton;
	private ImageButton		playMovieButton;
	private ImageButton		contactButton;
	private ImageButton		transferButton;
	private ImageButton		deviceavailableButton;
	private ImageButton		rulesButton;
	private ImageButton		commercialtransactionButton;
	private ImageButton		privacypolicyButton;
	private ImageButton		purchasehistoryButton;
	/**
	 * Passed to AppStartingService and checked before the popup banner activity is started; every
	 * run of onResumeAfterJsgServiceCheck sets it back to false at its end.
	 */
	public static boolean   popupBannerActive = false;
	private Button 			supportButton;
	private View            reloadView;
	private WebView         webView;
	/**
	 * ErrorFlag is set on timeout, connect and host-lookup errors and keeps the WebView hidden on
	 * page start and finish until the network error dialog's OK clears it. NotFoundErrorFlag is
	 * set on unknown and redirect-loop errors; while it is true back() does nothing and the
	 * options menu stays visible, and the next page finish clears it.
	 */
	private Boolean         ErrorFlag = false, NotFoundErrorFlag = false;
	/**
	 * Page the screen returns to; onCreate sets it by URL mode, and it is rebuilt from the stored
	 * start URL after a successful transfer, after the restore dialog and after a not-found error
	 * with no history.
	 */
	private String			topUrl;
	/**
	 * Slide-in animation for the menu; when it ends the WebView is hidden so the panel fully
	 * covers it.
	 */
	public static Animation	inAnimation;
	private Animation		outAnimation;
	private Animation		buttonAnim;
	private Animation		backviewOutAnimation;
	// 購入処理リトライ用.
	public static boolean   retryMessage = true;
	/**
	 * Set to true each time an intercepted charge URL yields result 1.
	 */
	public static boolean   retryProcess = true;
	private String accessErrorUrl;
	private JsgChargeHelper mJoshigeChargeIf;
	private JsgLogHelper mJoshigeLogIf;
	/**
	 * Read when the finish-purchase page finishes loading: 0 and 1 mean no error, 7 selects the
	 * billing help page as the contact URL, 60 shows the pending dialog, and any other value shows
	 * the generic charge error. It is reset to 0 once a dialog is shown.
	 */
	public static int chargeErrorReponseCode;
	private FooterHelper mFooterIf;
	private boolean isJoshigeAsyncTask;
	/**
	 * True while the screen is locked for loading or charging; it blocks repeated support-button
	 * taps and hides the options menu items unless NotFoundErrorFlag is set.
	 */
	private boolean isDisplayLock;
	private MailHelper mMailHelper;
	private NotificationPermission notificationPermission;
	private String contactUrl;
	// フッター.
	private ArrayList<String> footerParams;
	/**
	 * When true and not in transfer mode, resuming runs the session and popup banner checks;
	 * charge action 2 sets it false, so the next resume skips them once and sets it back to true.
	 */
	public static boolean startNotify = true;
	/**
	 * Marks that a charge request saved earlier is being resumed from the top or my page; while
	 * true, action 4 does not post to the callback URL and the top-page match in onPageFinished no
	 * longer triggers a resume.
	 */
	public static boolean incompleteSettlementing = false;
	/**
	 * Counts purchase-service restarts in charge action 2; every handled charge URL resets it to
	 * 0.
	 */
	public static int googleConnectionCount;
	private LocationViewHelper locationViewHelper = null;
	/**
	 * Filled from the footer helper in onWindowFocusChanged and subtracted from the display height
	 * to size the web view area.
	 */
	public int footerHeight;
	public float webviewHeight;
	public float displayWidth;
	public float displayHeight;
	private static WebviewActivity instance;
	DownloadProgressHelper downloadProgressHelper = null;
	private MoviePlayService moviePlayServiceInstance;
	/**
	 * Wall-clock time in milliseconds of the last finished site page; 0 means none yet, which
	 * skips the session-time check on page finish. The resume path sets it back to 0 when it shows
	 * the over-session dialog.
	 */
	private long lastSiteLoadTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called again after a successful data transfer in shouldOverrideUrlLoading.
		VLinkHelper.accessVLinkAPI();

		isJoshigeAsyncTask = false;
		isDisplayLock = false;
		instance = this;
		App.setPurchaseService(null); // 前の画面の購入サービスは使わない.

		// Built from the environment's base URL plus a string resource, like the other fixed URLs
		// in this screen.
		accessErrorUrl = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.access_error_url);

		mJoshigeChargeIf = new JsgChargeHelper(this,
				App.getEnvironmentHelper().getAppId(),
				getString(R.string.advertisement_flag),
				getString(R.string.advertisement_type));

		mJoshigeLogIf = new JsgLogHelper(this,
				App.getEnvironmentHelper().getJoshigeUrl(),
				App.getEnvironmentHelper().getAppId(),
				getString(R.string.advertisement_flag),
				getString(R.string.advertisement_type));

		mMailHelper = new MailHelper(this);

		// Selects the first page by URL mode: transfer start request, transfer top, or the stored
		// start URL with the app id query parameter for the None and support-button modes. For any
		// other mode topUrl stays null and loadUrl ignores it.
		if( BaseActivity.TopUrlMode.TransferData == urlMode){
			topUrl = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_start_request_url) + App.getEnvironmentHelper().getAppId();
		} else if( BaseActivity.TopUrlMode.RegistTransferData == urlMode){
			topUrl = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_top_url) + App.getEnvironmentHelper().getAppId();
		} else if( BaseActivity.TopUrlMode.None == urlMode || BaseActivity.TopUrlMode.TappedSupportButton == urlMode){
			topUrl = Preference.getStartUrl();
			// With an empty stored start URL outside transfer mode, a dialog that cannot be
			// cancelled offers only exit, but onCreate still continues; topUrl then becomes "?"
			// followed by the app id parameter and the app id.
			if (topUrl.equals("") && !transfer) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewActivity.this);
				dlg.setMessage("起動URLが不明です。");
				dlg.setPositiveButton("App Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
				dlg.setCancelable(false);
				dlg.create().show();
			}
			topUrl += "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
		}

		// The layout must be set before any findViewById call below, since each lookup depends on
		// it.
		setContentView(R.layout.activity_webview);
		webView = findViewById(R.id.webView);
		webView.setWebViewClient(new CustomWebViewClient(){});

		menupopupLayout = findViewById(R.id.menupopupLayout);
		menupopupLayout.setVisibility(View.GONE);

		locationViewHelper = new LocationViewHelper(this);
		downloadProgressHelper = new DownloadProgressHelper();
		// Private app directory named localstorage, used as the WebView database path so DOM
		// storage has a fixed location.
		String Databasepath = getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();

		//Webview_localStorage対応
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabasePath(Databasepath);
		// A text zoom of 100 percent keeps page text at its designed size regardless of the system
		// font scale.
		webView.getSettings().setTextZoom(100);

		// Must follow the webView lookup, because the layout listener attaches to the WebView's
		// view tree.
		setKeyboardVisibilityListener(this);

		final TextView sessionTextView = findViewById(R.id.sessionTextView);
		sessionTextView.setText("お客様コード:" + Preference.getSessionId());

		// The menu was hidden just above, so at this point the WebView is always made visible.
		if(menupopupLayout.getVisibility()==View.VISIBLE){
			webView.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.VISIBLE);
		}

		// メニュー表示中はWebViewへのタッチを無効にする.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the page ignores taps while the support
				// menu is shown.
				return menupopupLayout.getVisibility()==View.VISIBLE;
			}
		});

		reloadView = findViewById(R.id.reloadView);
		reloadView.setVisibility(View.GONE);
		// The loading overlay swallows every touch; setLoadingButton shows it, and activeButton
		// and nonActiveButton hide it again.
		reloadView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 読込中は下のビューへのタッチを遮断する.
				return true;
			}
		});

		inAnimation = AnimationUtils.loadAnimation(this, R.anim.slidein_anim);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		outAnimation = AnimationUtils.loadAnimation(this, R.anim.slideout_anim);
		// When the slide-out ends the panel is hidden; callers make the WebView visible before
		// starting this animation so it shows during the slide.
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menupopupLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		backviewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.backview_slideout_anim);
		backviewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		supportButton 				= findViewById(R.id.Button5);
		closeButton 				= findViewById(R.id.closeButton);
		localPushOnButton 			= findViewById(R.id.localPushOnButton);
		localPushOffButton 			= findViewById(R.id.localPushOffButton);
		cacheClearButton 			= findViewById(R.id.cacheClearButton);
		contactButton				= findViewById(R.id.contactButton);
		transferButton				= findViewById(R.id.transferButton);
		deviceavailableButton		= findViewById(R.id.deviceavailableButton);
		playMovieButton				= findViewById(R.id.playMovieButton);
		rulesButton					= findViewById(R.id.rulesButton);
		commercialtransactionButton = findViewById(R.id.commercialtransactionButton);
		privacypolicyButton			= findViewById(R.id.privacypolicyButton);
		purchasehistoryButton 		= findViewById(R.id.purchasehistoryButton);

		// buttonAnim is loaded later in onCreate, before any click can arrive.
		supportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				supportButton.startAnimation(buttonAnim);
				supportButton_OnClick();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseButton_OnClick();
			}
		});

		localPushOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalPushOnButton_OnClick();
			}
		});

		// The off-state button starts hidden; the block below swaps the two buttons when the saved
		// app setting is off.
		localPushOffButton.setVisibility(View.GONE);
		localPushOffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalPushOffButton_OnClick();
			}
		});

		playMovieButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayMovieButton_OnClick();
			}
		});

		// Asks for confirmation, then removes all cached resources; an exception is logged only
		// when it has a message, and the completion dialog is shown even when removal threw.
		cacheClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(WebviewActivity.this);
				dialog.setMessage("キャッシュ削除した場合、\n一時的にページの読み込みに\n時間がかかることがございます。");
				dialog.setPositiveButton("削除",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){

						try {
							ResourceInfoIO.removeAll();
						} catch (Exception e) {
							if (!StringUtils.isEmpty(e.getMessage())) {
								Log.d("cacheRemoveException", e.getMessage());
							}
						}

	                	AlertDialog.Builder completeDialog = new AlertDialog.Builder(WebviewActivity.this);
	                	completeDialog.setTitle("削除完了");
	                	completeDialog.setPositiveButton("OK", null);
	                	completeDialog.show();
					}
				});
				dialog.setNegativeButton("キャンセル", null);
				dialog.show();
			}
		});

		// 通知設定に合わせてボタン表示を初期化.
		if(!LocalNotificationSetting.getInstance().getAppSetting()){
			setLocalPushSettingButtonImage(false);
		}

		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactButton_OnClick();
			}
		});

		transferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransferButton_OnClick();
			}
		});

		deviceavailableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceAvailableButton_OnClick();
			}
		});

		// When the screen was opened from the support button, the rules and purchase history
		// entries are hidden from the menu.
		if( BaseActivity.TopUrlMode.TappedSupportButton == urlMode){
			rulesButton.setVisibility(View.GONE);
		}
		rulesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RulesButton_OnClick();
			}
		});

		commercialtransactionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommercialTransactionButton_OnClick();
			}
		});

		privacypolicyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyPolicyButton_OnClick();
			}
		});

		if( BaseActivity.TopUrlMode.TappedSupportButton == urlMode){
			purchasehistoryButton.setVisibility(View.GONE);
		}
		purchasehistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchaseHistoryButton_OnClick();
			}
		});

		buttonAnim = AnimationUtils.loadAnimation(this, R.anim.button_scale_anim);

		// Appends the common helper's agent suffix to the WebView default; the service check on
		// every page start receives this combined string.
		String ua = mJoshigeCommonIf.getUA();
		String sDefUA = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(sDefUA + ua);

		Intent objIntent = getIntent();

		String sAction = objIntent.getAction();
		if (Intent.ACTION_VIEW.equals(sAction)){
			objIntent.getData();
		}

		// AppMarket or AppPlus に情報収集.
		if (getString(R.string.advertisement_flag).equals("0")) {
			// Install registration runs only when the advertisement flag resource is "0".
			new AdvHelper().registerInstall();
		}

		// Cookie処理
		loadCookie(topUrl);

		// setup for execution of javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);

		// Two specific device models get software rendering for the WebView instead of the
		// hardware layer.
		if ("SC-04E".equals(android.os.Build.MODEL)) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		else if ("L-05E".equals(android.os.Build.MODEL)) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Must run before focus changes, because onWindowFocusChanged uses mFooterIf to size the
		// footer.
		initFooter();

		// In support-button mode the menu opens directly and no page is loaded.
		if( BaseActivity.TopUrlMode.TappedSupportButton == urlMode){
			menupopOpen();
		} else {
			loadUrl(topUrl);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the WebView timers paused in onPause; these timers are shared by every WebView
		// in the process.
		webView.resumeTimers();
	}

	/**
	 * サービスチェック後の復帰処理.
	 * セッション切れの確認、起動時処理、ポップアップバナー表示を行います。
	 */
	@Override
	protected void onResumeAfterJsgServiceCheck() {

		// Skipped in transfer mode, and skipped once after charge action 2 sets startNotify to
		// false. An expired session shows a dialog that reloads the top page; otherwise the
		// product service is started.
		if(startNotify && !transfer){
			// セッション切れの場合はトップの再読込を促す.
			if (mJoshigeCommonIf.isOverSessionTime(lastSiteLoadTime)) {
                // Reset so onPageFinished will not show the over-session dialog a second time for
                // the same gap.
                lastSiteLoadTime = 0;
                new OverSessionTimeDialog(this, new OverSessionDialogDelegate() {
                    @Override
                    public void onClickPositiveButton() {
                        loadUrl(topUrl);
                    }
                }).show();
            }
			else {
                getPurchaseService().startProductService();
            }



			// After app-start processing completes, the popup banner activity opens only when no
			// download progress is shown, saved popup ids exist and no banner is active.
			new AppStartingService(this, popupBannerActive)
					.execute(new ActivityServiceDelegate<Void>() {
                        @Override
                        public void onCompleted(final Void object) {
                            if (downloadProgressHelper != null
                                    && !downloadProgressHelper.isProgressVisible()
                                    && !Preference.getPopupIds().equals("")
                                    && !popupBannerActive) { // ポップアップバナー
                                final Intent intent = new Intent(WebviewActivity.this,
                                        PopupbannerActivity.class);
                                intent.putExtra("activity_name", "webview");
                                startActivity(intent);
                            }
                        }
                    });
		} else {
			// Uses up the one-time skip so the next resume performs the checks again.
			startNotify = true;
		}

		popupBannerActive = false;

		NotificationManager nManager =
	            (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    // Clears every notification this app has posted each time the screen returns to the
	    // foreground.
	    nManager.cancelAll();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		clearWebView();
	}

	@Override
	public void onPause(){
		super.onPause();

		// Notifications are cleared when the local notification setting is not valid, and the
		// setting is saved on every pause.
		if (!LocalNotificationSetting.getInstance().isValid()) {
			NotificationManager nManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nManager.cancelAll();
		}
		LocalNotificationSetting.getInstance().saveAppSetting();

		// webView is null once clearWebView has run.
		if(webView != null){
			webView.pauseTimers();
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Opens the attention screen on top when required permissions are missing; this activity
		// keeps running underneath.
		if(PermissionHelper.isNotPermissionGranted()){
            startActivity(new Intent(WebviewActivity.this, AttentionActivity.class));
		}
	}

	@Override
	public void onStop(){
		super.onStop();
	}


	/**
	 * Toggles the support menu: a visible panel slides out, a hidden one is shown and slides in.
	 */
	public void MenuButton_OnClick() {
		if(menupopupLayout.getVisibility()==View.VISIBLE){
			menupopClose();
		} else {
			menupopupLayout.setVisibility(View.VISIBLE);
			menupopupLayout.startAnimation(inAnimation);
		}
	}

	/**
	 * isDisplayLock blocks double taps; urlMode is set to TappedSupportButton and transfer cleared
	 * before a fresh instance starts, and this instance finishes.
	 */
	private void supportButton_OnClick() {

		if (!isDisplayLock) {
			transfer = false;
			isDisplayLock = true;
			urlMode = BaseActivity.TopUrlMode.TappedSupportButton;
			startActivity(new Intent(WebviewActivity.this, WebviewActivity.class));
			this.finish();
		}
	}

	private void CloseButton_OnClick() {
		// In support-button mode it opens the app top screen without finishing this one; otherwise
		// a visible menu slides out.
		if( BaseActivity.TopUrlMode.TappedSupportButton == urlMode){
        	startActivity(new Intent(WebviewActivity.this, AppTopActivity.class));
		}
		else if(menupopupLayout.getVisibility()==View.VISIBLE){
        	webView.setVisibility(View.VISIBLE);
			menupopupLayout.startAnimation(outAnimation);
		}
	}

	/**
	 * 通知をオフにする.
	 */
	private void LocalPushOnButton_OnClick() {
		// Tapping the on-state button turns notifications off and shows the off-state button.
		setLocalPushSettingButtonImage(false);
		LocalNotificationSetting.getInstance().setAppSetting(false);
	}

	/**
	 * 通知を許可にする.
	 */
	private void LocalPushOffButton_OnClick() {
		// The permission helper is created on first use; only a granted permission switches the
		// setting on, while cancelling or going to settings leaves it off.
		if (notificationPermission == null) {
			notificationPermission = new NotificationPermission();
		}
		notificationPermission.checkPermission(WebviewActivity.this, new NotificationPermissionInterface() {
			@Override
			public void onHasPermission() {
				setLocalPushSettingButtonImage(true);
				LocalNotificationSetting.getInstance().setAppSetting(true);
			}

			@Override
			public void onClickCancel() {
			}

			@Override
			public void onClickToSetting() {
			}
		});
	}

	/**
	 * Plays the raw opening movie resource.
	 */
	private void PlayMovieButton_OnClick() {
		PlayMovieManager movieManager = new PlayMovieManager(WebviewActivity.this, false);
		movieManager.playMovie(R.raw.opmv, true);
	}

	/**
	 * Exactly one of the two notification buttons is visible: true shows the on-state button,
	 * false shows the off-state one.
	 */
	private void setLocalPushSettingButtonImage(boolean showLocalPushOn) {
		if (showLocalPushOn) {
			localPushOffButton.setVisibility(View.GONE);
			localPushOnButton.setVisibility(View.VISIBLE);
		} else {
			localPushOnButton.setVisibility(View.GONE);
			localPushOffButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the menu and loads the contact page under the base URL for this app id.
	 */
	private void ContactButton_OnClick() {
		menupopClose();
		loadUrl(getContactUrl());
	}

	/**
	 * Unavailable during data transfer; otherwise loads the transfer top page, the same URL that
	 * onCreate uses for RegistTransferData mode.
	 */
	private void TransferButton_OnClick() {
		if(transfer){
			showButtonUnavailableAlert();
		} else {
			loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_transfer_top_url) + App.getEnvironmentHelper().getAppId());
		}
	}

	/**
	 * This and the following menu pages are built as base URL, path resource and app id.
	 */
	private void DeviceAvailableButton_OnClick() {
		loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_device_available_url) + App.getEnvironmentHelper().getAppId());
	}

	private void RulesButton_OnClick() {
		loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_rules_url) + App.getEnvironmentHelper().getAppId());
	}

	private void CommercialTransactionButton_OnClick() {
		loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_commercial_transaction_url) + App.getEnvironmentHelper().getAppId());
	}

	private void PrivacyPolicyButton_OnClick() {
		loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_privacy_policy_url) + App.getEnvironmentHelper().getAppId());
	}

	/**
	 * Unavailable during data transfer, like the transfer button.
	 */
	private void PurchaseHistoryButton_OnClick() {
		if(transfer){
			showButtonUnavailableAlert();
		} else {
			loadUrl(App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.purchasehistory_url) + App.getEnvironmentHelper().getAppId());
		}
	}

	/**
	 * The OK button only closes the dialog, and it cannot be dismissed any other way.
	 */
	private void showButtonUnavailableAlert(){
	    AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewActivity.this);
    	dlg.setMessage("現在このボタンはご利用できません。");
    	dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});
    	dlg.setCancelable(false);
    	dlg.create().show();
	}

	/**
	 * The back key is routed through back(), so footer state and error flags decide what happens.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_RELOAD, 0, "再読込み");
		menu.add(0, MENU_EXIT, 0, "終了");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// While locked, both items are hidden unless a not-found error occurred, so the user can
		// still reload or exit after such an error.
		if(isDisplayLock && !NotFoundErrorFlag){
       	 	menu.findItem(MENU_RELOAD).setVisible(false);
    	    menu.findItem(MENU_EXIT).setVisible(false);
		} else {
       	 	menu.findItem(MENU_RELOAD).setVisible(true);
       	 	menu.findItem(MENU_EXIT).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Reload consumes the selection and returns true; exit finishes the activity but leaves
		// the result false.
		case MENU_RELOAD:
			reload();
			result = true;
			break;
		case MENU_EXIT:
			finish();
			break;
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Layout sizes are read 100 ms after focus is gained; the footer is resized first because
		// the web view height depends on it.
		if( hasFocus ){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DisplayHelper helper = new DisplayHelper(WebviewActivity.this);
					footerHeight = mFooterIf.resizeFooter(helper);
					resizeWebView(helper);
					resizeSupportMenu(helper);
				}
			}, 100);
		}
	}

	/**
	 * Tablets use the fixed-ratio size from the display helper and phones use the app screen size;
	 * both values are stored in the shared display fields.
	 */
	private void getCalculationSize(DisplayHelper helper){
		// 端末に合わせて画面サイズを計算する.
		if(mJoshigeCommonIf.checkIsTablet()){
			// タブレットのサイズにする.
			displayWidth = helper.getFixedRatioWidth();
			displayHeight = helper.getFixedRatioHeight();
		} else {
			// スマホのサイズにする.
			displayWidth = helper.getAppScreenWidth();
			displayHeight = helper.getAppScreenHeight();
		}
	}

	/**
	 * Web area height is the display height minus the footer height; for example a 1920 px display
	 * with a 160 px footer gives a 1760 px area, truncated to int and centred horizontally.
	 */
	public void resizeWebView(DisplayHelper helper) {
		getCalculationSize(helper);

		webviewHeight = displayHeight - footerHeight;

		RelativeLayout layout = findViewById(R.id.webview_layout);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				(int) displayWidth, (int) webviewHeight);
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.setLayoutParams(lParams);

		fitWebviewDisplay();
	}

	/**
	 * The menu panel takes the full computed display size, so it covers the footer as well as the
	 * web area.
	 */
	public void resizeSupportMenu(DisplayHelper helper){
		getCalculationSize(helper);

		LinearLayout layout = findViewById(R.id.menupopupLayout);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				(int) displayWidth, (int) displayHeight);
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.setLayoutParams(lParams);

		fitWebviewDisplay();
	}

	/**
	 * A wide viewport with overview mode and an initial scale of 1 percent lets WebView zoom the
	 * page out until its width fits the view.
	 */
	private void fitWebviewDisplay() {
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setInitialScale(1);
	}

	/**
	 * Transfer mode gets the transfer footer and every other mode the generic one; failures are
	 * logged only when the debug flag resource is "1".
	 */
	private void initFooter() {
		mFooterIf = new FooterHelper(this);
		try {
			if(transfer){
				mFooterIf.setFooter(FooterType.TRANSFER);
			} else {
				mFooterIf.setFooter(FooterType.ETC);
			}
		} catch (Exception e) {
			if (getString(R.string.debug_flag).equals("1")) {
				Log.d("SetFooterError:", e.getMessage());
			}
		}
	}

	/**
     * 購入処理再開確認ダイアログ表示
     */
    public void showRestartIncompletePurchaseDialog() {
    	// On confirm, the default SNS id and callback URL are set before the purchase service
    	// restarts, so the service has them when it starts.
    	AlertDialog.Builder restartPurchaseDialog = new AlertDialog.Builder(WebviewActivity.this);
    	restartPurchaseDialog.setMessage("購入したアイテムが反映されていないなどの問題がある場合、\n中断された購入に対して完了処理を実行します。よろしいですか？");
    	restartPurchaseDialog.setPositiveButton("実行する", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			final String callbackUrl = App.getEnvironmentHelper().getJoshigeUrl();
    			mJoshigeChargeIf.setDefaultSnsIdAndCallBackUrl(mJoshigeCommonIf.getAppSnsId(), callbackUrl);

    			getPurchaseService().startService(true);
    		}
    	});
    	restartPurchaseDialog.setNegativeButton("やめる", null);
    	restartPurchaseDialog.show();
    }

    /**
     * 購入保留ダイアログ表示. 購入詳細画面にいる場合はマイページへ移動する.
     */
   	public void showPendingPurchaseDialogIfNeededToMypage() {
   		// Posted to the UI thread because the charge flow can call it from purchase service
   		// callbacks.
   		runOnUiThread(new Runnable() {
   			@Override
   			public void run() {
   				AlertDialog.Builder cancelDialog = new AlertDialog.Builder(WebviewActivity.this);
   				cancelDialog.setTitle("購入処理を保留しました");
   				cancelDialog.setMessage("承認された後、再度お試しください。");
   				cancelDialog.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {

   					@Override
   					public void onClick(DialogInterface dialog, int which) {
						// On the purchase detail confirm page it saves action 4, marks a resumed
						// settlement, suppresses retry messages and opens my page, where
						// onPageFinished resumes the saved request; anywhere else it only unlocks
						// the screen.
						if (UriWrapper.containsPath(webView.getUrl(), getString(R.string.confirm_purchase_detail_url))) {
							mJoshigeChargeIf.setAction(4);
							mJoshigeChargeIf.saveData();
							incompleteSettlementing = true;
							retryMessage = false;
       						loadUrl(App.getEnvironmentHelper().getSiteUrl() + getString(R.string.mypage_url));
       					} else {
       						hideLockView();
                        	activeButton(true);
       					}
   					}
   				});
   				cancelDialog.show();
   			}
   		});
   	}

    /**
     * 保留中の購入の完了処理確認ダイアログ表示
     */
	public void showRestartPendingPurchaseDialog() {
    	// Offered from onPageStarted when a pending purchase exists and a purchase history or
    	// payment page starts loading.
    	AlertDialog.Builder restartPurchaseDialog = new AlertDialog.Builder(WebviewActivity.this);
    	restartPurchaseDialog.setMessage("購入が保留になっているアイテムがあります。\n完了処理を実行します。よろしいですか？");
    	restartPurchaseDialog.setPositiveButton("実行する", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			final String callbackUrl = App.getEnvironmentHelper().getJoshigeUrl();
       			mJoshigeChargeIf.setDefaultSnsIdAndCallBackUrl(mJoshigeCommonIf.getAppSnsId(), callbackUrl);

       			getPurchaseService().startService(true);
    		}
    	});
    	restartPurchaseDialog.setNegativeButton("やめる", null);
    	restartPurchaseDialog.show();
    }

    /**
     * Cannot be cancelled; OK clears ErrorFlag, reloads the page and shows the loading overlay
     * again.
     */
    public void onNetworkErrorDialog() {
    	AlertDialog.Builder onNMErrorDialog = new AlertDialog.Builder(WebviewActivity.this);
    	onNMErrorDialog.setIcon(R.drawable.icon_push);
    	onNMErrorDialog.setTitle("通信エラー");
    	onNMErrorDialog.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
    	onNMErrorDialog.setCancelable(false);
    	onNMErrorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			ErrorFlag = false;
    			reload();
    	        setLoadingButton();
    		}
    	});
    	onNMErrorDialog.show();
    }

    /**
     * 前回の購入処理を再開するダイアログ表示
     */
    public void reStartComfirmDialog() {
        // With retryMessage true the user must confirm with a dialog showing the charge info id;
        // otherwise the flow continues straight away.
        if(retryMessage){
	        AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewActivity.this);
	    	dlg.setMessage("前回の購入処理を再開します(-" + mJoshigeChargeIf.getChargeInfoId() + ")" +
	        		"\n\n※OKボタンを押しても" + getString(R.string.restart_incomplete_message) + "\n" +
	        		getString(R.string.purchase_error_support_message));
	    	dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			startJsgChargeFlow();
	    		}
	    	});
	    	dlg.setCancelable(false);
	    	dlg.create().show();
        } else {
        	startJsgChargeFlow();
        }
    }

    /**
     * Retry re-runs the charge flow. Cancel unlocks the screen, loads the top URL directly on the
     * WebView without the overlay or menu close, and clears the saved request URL so the top page
     * does not resume it.
     */
    public void errorComfirmDialog() {
   	 	AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewActivity.this);
	   	dlg.setMessage("エラーが発生しました(-" + mJoshigeChargeIf.getChargeInfoId() + ")" +
	   			"\n\n※リトライボタンを押しても" + getString(R.string.restart_incomplete_message) + "\n" +
	       		getString(R.string.purchase_error_support_message));
	   	dlg.setPositiveButton("リトライ", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int which) {
	   			startJsgChargeFlow();
	   		}
	   	});
	    dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int which) {
	   			hideLockView();
	        	activeButton(true);
	        	webView.loadUrl(topUrl);
	        	mJoshigeChargeIf.saveRequestUrl("");
	        }
	    });
	   	dlg.setCancelable(false);
	   	dlg.create().show();
   }

    /**
     * 保存されたアクションに応じて課金処理を進める.
     */
    public void startJsgChargeFlow() {
    	// Reloads the saved charge and response data first, so the action number and codes reflect
    	// the latest saved state before the switch.
    	mJoshigeChargeIf.loadData();
    	mJoshigeChargeIf.loadResponseData();
	    int action = mJoshigeChargeIf.getAction();
	    switch (action) {
	        // Action 1 starts the purchase service.
	        case 1:
	            getPurchaseService().startService(false);
	            break;
	        case 2:
	            // Response code 0 with empty signature data counts a restart and retries up to
	            // SIGNATURE_RETRY_COUNT times; any other result locks the screen and either shows
	            // the pending dialog or posts the return parameters.
	            if (mJoshigeChargeIf.getResponseCode() == 0 && "".equals(mJoshigeChargeIf.getSignatureData())) {
	            	googleConnectionCount++;
	            	if (SIGNATURE_RETRY_COUNT >= googleConnectionCount) {
	            		getPurchaseService().startService(false);
	            	}
	            } else {
	            	runOnUiThread(new Runnable() {
	            		 @Override
	            		 public void run() {
	            			 showLockView();
	            			 nonActiveButton(false);
	            		 }
	            	});

	            	// Pending with no purchase date and no signature means the purchase is held,
	            	// so the pending dialog is shown instead of posting to the server.
	            	if (mJoshigeChargeIf.isPending() && !mJoshigeChargeIf.isPurchaseDate() && !mJoshigeChargeIf.isSignatureData()) {
	            		showPendingPurchaseDialogIfNeededToMypage();
	            	} else {
	            		runOnUiThread(new Runnable() {
	            			 @Override
	            			 public void run() {
	            				 postUrl(mJoshigeChargeIf.getDefaultCallbackUrl(App.getEnvironmentHelper().getJoshigeUrl()), mJoshigeChargeIf.returnParam().getBytes());
	            			 }
	            		 });
	            	}
	            }
	            // Makes the next resume skip its session and banner checks once, for every action
	            // 2 outcome.
	            startNotify = false;
	            break;
	        case 3:
	        	getPurchaseService().finishPurchaseFlow();
	            break;
	        // Action 4 clears the saved request URL, locks the screen and, unless a settlement is
	        // being resumed, posts the return parameters to the saved callback URL; the action is
	        // then reset to 0 and saved.
	        case 4:
	        	mJoshigeChargeIf.saveRequestUrl("");
	        	showLockView();
	        	if (!incompleteSettlementing) {
		            runOnUiThread(new Runnable() {
			           	 @Override
			           	 public void run() {
				           	 postUrl(mJoshigeChargeIf.getCallBackUrl(), mJoshigeChargeIf.returnParam().getBytes());
			           	 }
		            });
	        	}
	        	mJoshigeChargeIf.setAction(0);
	        	mJoshigeChargeIf.saveData();
	        	// For a resumed settlement with no saved request left and response code 0, a
	        	// dialog reports the restored items and its OK reloads the start page;
	        	// incompleteSettlementing is cleared in both cases.
	        	if (incompleteSettlementing && mJoshigeChargeIf.loadRequestUrl().equals("")) {
	        		if (mJoshigeChargeIf.getResponseCode() == 0) {
	        			runOnUiThread(new Runnable() {
			           	 @Override
			           	 public void run() {
	        				AlertDialog.Builder restoreDialog = new AlertDialog.Builder(WebviewActivity.this);
	        				restoreDialog.setMessage("ダウンロードできていなかったアイテムをダウンロードしました。");

	        				restoreDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int which) {
	        						hideLockView();
	        						activeButton(true);

	        						topUrl = Preference.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
	        						loadUrl(topUrl);
	        					}
	        				});
	        				restoreDialog.setCancelable(false);
	        				restoreDialog.create().show();
	            	 }
		            });
	        		}
	        		incompleteSettlementing = false;
	        	}
	            break;
	        default:
	            break;
	    }
	}

    /**
     * Cookie処理
     * @param url
     */
	private void loadCookie(String url){
		// Restores cookies only when the WebView holds none for the URL. The saved string is split
		// on "; " and each piece is set with a trailing "; ", so "a=1; b=2" becomes "a=1; " and
		// "b=2; ", with a sync after each.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		String cookie = CookieManager.getInstance().getCookie(url);  // urlからCookieを取り出す

		if (cookie == null || cookie.equals("")) {  // ローカルにCookieが存在しない場合
			String loadCookie = Preference.getLoadCookie();

			if (loadCookie.length() != 0) {  // Cookie情報が存在する場合読み込む
				String cookies[] = loadCookie.split("; ",0);
				for(int i=0;i<cookies.length;i++){
					CookieManager.getInstance().setCookie(url, cookies[i]+"; ");
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}

	/**
	 * Unlike MenuButton_OnClick this does not check the current state, so the slide-in always
	 * runs.
	 */
	public void menupopOpen(){
		menupopupLayout.setVisibility(View.VISIBLE);
		menupopupLayout.startAnimation(inAnimation);
	}

	public void menupopClose(){
		// The WebView is made visible before the slide-out so it appears behind the retreating
		// panel; a hidden menu is left alone.
		if(menupopupLayout.getVisibility()==View.VISIBLE){
        	webView.setVisibility(View.VISIBLE);
			menupopupLayout.startAnimation(outAnimation);
		}
	}

	/**
	 * 画面ロック解除.
	 */
	@Override
	public void hideLockView() {
		// Only the flag changes; the overlay view is handled separately by activeButton and
		// setLoadingButton.
		isDisplayLock = false;
	}

	/**
	 * 画面ロック設定.
	 */
	@Override
	public void showLockView() {
		isDisplayLock = true;
	}

	/**
	 * キーボード変更状態リスナー.
	 */
	@Override
	public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
		// The footer bar hides while the keyboard is open, so the keyboard does not push it over
		// the page.
		View menuBar = findViewById(R.id.footerBarLayout);

		if (keyboardVisible) {
			menuBar.setVisibility(View.GONE);
		} else {
			menuBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null or empty URLs are ignored; otherwise the loading overlay is shown and the menu closed
	 * along with the load.
	 */
	@Override
	public void loadUrl(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		webView.loadUrl(url);
		setLoadingButton();
		menupopClose();
	}

	/**
	 * Shows no overlay itself; onPageStarted shows it unless the URL carries noLoadingCoverFlag=1.
	 */
	@Override
	public void reload() {
		webView.reload();
		menupopClose();
	}

	@Override
	public void postUrl(String url, byte[] bytes) {
		webView.postUrl(url, bytes);
	}

	/**
	 * The null check makes repeat calls harmless; afterwards isNotExistWebView returns true and
	 * the lifecycle methods skip the WebView.
	 */
	@Override
	public void clearWebView() {
		if (webView == null) {
			return;
		}

		webView.clearHistory();
		webView.stopLoading();

		// WebViewのリソースを解放
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();

		webView = null;
	}

	/**
	 * Wraps the action and parameters and reports success to the page through the callback-only
	 * app call URL, then closes the menu.
	 */
	@Override
	public void callNativeApi(String action, JSONObject param) {
		WebDTO dto = new WebDTO(action, param);
		dto.sendSuccess(webView, "appcall://callbackonly");
		menupopClose();
	}

	@Override
	public boolean isNotExistWebView() {
		return webView == null;
	}

	/**
	 * Routes WebView navigation events into this activity's charge, transfer, footer and error
	 * handling.
	 */
	class CustomWebViewClient extends WebViewClient {
		/**
		 * A noLoadingCoverFlag query value of "1" suppresses the overlay for that page.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Uri uri = Uri.parse(url);
			boolean noLoadingCover = "1".equals(uri.getQueryParameter("noLoadingCoverFlag"));

			// アプリ起動時自動作成のSNS IDを読み込み.
	    	if(StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())) {
	    		Preference.loadAppStartData(mJoshigeCommonIf);
	    	}

	    	// The service check runs on every page start, before the blocked-transition test, so
	    	// even a blocked URL triggers it.
	    	JsgServiceCheck jsgServiceCheck = App.getJsgServiceCheck();

			jsgServiceCheck.serviceCheck(WebviewActivity.this, webView.getSettings().getUserAgentString(),
						mJoshigeCommonIf.getAppSnsId(),
						new JsgServiceCheck.CompleteCheckInterface() {
							@Override
							public void onCompleteCheck() {
							}
						}
			 );

			// 指定URLへ遷移禁止処理
			if (checkExceptionalTransition(url)) {
				return;
			}

			// 遷移先URLのCookieを読み込む.
			loadCookie(url);

			// Pages stay hidden while a network error is outstanding.
			if(ErrorFlag==true){
				webView.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
			}

			if (!noLoadingCover) {
				setLoadingButton();
			}

			// Site pages trigger the page-start service; base-URL purchase history or payment
			// pages with a pending purchase offer the completion dialog instead.
			if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl())) {

				new PageStartService().execute();

			} else if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl())
					&& mJoshigeChargeIf.isPending()
					&& (UriWrapper.containsPath(url, getString(R.string.purchasehistory_url))
							|| UriWrapper.containsPath(url, getString(R.string.jsg_payment_url)))) {
				showRestartPendingPurchaseDialog();
			}

			// ネイティブ系API
			try {
				// Builds a native API controller from the URI and runs it when one matches;
				// exceptions are ignored so page loading continues.
				WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
				WebServiceController controller = factory.createFromNativeApp(webView);
				if(controller != null){
					controller.run();
				}
			} catch (Exception e) {
				// NOP
			}

		}

		/**
		 * Checked in order: charge URLs, link-key URLs, app calls, transfer responses and mail
		 * URLs, each handled in the app; anything else returns false and the WebView loads it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The charge helper returns 1 to continue the flow, 2 for the error dialog and 3 for
			// the restart dialog; other values do nothing, but the URL is still consumed.
			if( mJoshigeChargeIf.checkJsgUrl(url)){
				googleConnectionCount = 0;
				int result = mJoshigeChargeIf.handlingJsgUrl(url);
				switch (result) {
				case 1:
					retryProcess = true;
					startJsgChargeFlow();
					break;
				case 2:
					errorComfirmDialog();
					break;
				case 3:
					reStartComfirmDialog();
					break;
				default:
					break;
				}
				return true;
			}

			// A link-key URL is stripped of its prefix and scanned for several keys; each
			// non-empty value acts independently, so one URL can start several actions, and true
			// is always returned.
			if (url.startsWith(getString(R.string.link_key))){
				String link_params = url.replace(getString(R.string.link_key), "");

				String app_id = mJoshigeCommonIf.get_link_value(link_params, getString(R.string.app_start_access_key));
				if( ! app_id.equals("") ){

					// An installed app is launched at its LogoActivity in a new task; a missing
					// package opens its market details page instead.
					try {
						// アプリの存在を確認.
						getPackageManager().getApplicationInfo(app_id, PackageManager.GET_META_DATA);
						// 起動・Class名はLogoに統一.
				        Intent intent = new Intent();
				        intent.setClassName(app_id, app_id + ".LogoActivity");
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(intent);

					} catch (PackageManager.NameNotFoundException e){
						// アプリが存在しないのでGooglePlayを表示.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}

				String url_scheme = mJoshigeCommonIf.get_link_value(link_params, getString(R.string.url_scheme_access_key));
				if( ! url_scheme.equals("") ){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse(url_scheme));
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(intent);
					} catch (Exception e) {
						// NOP
					}
				}

				String save_img = mJoshigeCommonIf.get_link_value(link_params, getString(R.string.save_image_access_key));
				if( ! save_img.equals("") ){
					new SaveImageAsyncTask(WebviewActivity.this, save_img).execute();
				}

				// Web values open in an external viewer through ACTION_VIEW rather than in this
				// WebView.
				String web = mJoshigeCommonIf.get_link_value(link_params, getString(R.string.web_access_key));
				if( ! web.equals("") ){
					Uri uri = Uri.parse(web);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}

				String playMovieFlag = mJoshigeCommonIf.get_link_value(link_params, getString(R.string.play_movie));
				// Any non-empty play_movie value plays the opening movie.
				if( ! playMovieFlag.isEmpty() ){
					PlayMovieManager movieManager = new PlayMovieManager(WebviewActivity.this, false);
					movieManager.playMovie(MovieType.OPENING_MOVIE.resourceId(), true);
				}

				return true;
			}

			// A matching app-call controller consumes the URL; an exception also returns true, so
			// a malformed app call is never loaded as a page.
			try {
				Uri uri = Uri.parse(url);
				WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
				WebServiceController controller = factory.createFromAppCall(webView);
				if(controller != null){
					controller.run();
					return true;
				}
			} catch (Exception e) {
				return true;
			}

			if (url.startsWith(getString(R.string.jsg_transfer_start_response_url))) {
				String param = url.replace(getString(R.string.jsg_transfer_start_response_url), "");

				// The transfer response carries status, call_back and sns_id; the SNS id is stored
				// and the app start time cleared before the status is checked.
				String status = mJoshigeCommonIf.get_parameter(param, "status");
				String callback_url = mJoshigeCommonIf.get_parameter(param, "call_back");
				String sns_id = mJoshigeCommonIf.get_parameter(param, "sns_id");

				// Androidアプリ内にsns_idを持つ
				mJoshigeCommonIf.setAppSnsId(sns_id);
				// アプリ起動日時をクリアしておく
				mJoshigeCommonIf.setAppStartTime("");
				Preference.saveAppStartData(mJoshigeCommonIf);

				// Status "0" is success: the callback URL is decoded as UTF-8 (a failure keeps it
				// encoded), saved along with its cookie, and a session check of transfer kind
				// runs.
				if (status.equals("0")) {
					try {
						callback_url = URLDecoder.decode(callback_url,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						// NOP
					}
					VLinkHelper.accessVLinkAPI();
					Preference.saveCallbackUrl(callback_url);
					Preference.saveWebviewCookie(callback_url);
					CheckSessionTask task = new CheckSessionTask(CALL_KIND_TRANSFER);
					task.execute(new TaskDelegate<Void>(){
						@Override
						public void onCompleted(Void object) {
						}
					});

					AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewActivity.this);
			    	dlg.setTitle("認証成功");
			    	dlg.setMessage("データ引継に成功しました。\nゲームを再開します。");
			    	dlg.setCancelable(false);

			    	// Transfer mode ends before the user confirms, so menu buttons become
			    	// available right away.
			    	transfer = false;
			    	dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			topUrl = Preference.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
			    			loadUrl(Preference.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId());
			    		}
			    	});
			    	dlg.show();
				} else {
					// On failure, yes reloads the current top URL to try again; no goes through
					// goToTop, which leaves transfer mode for the non-member top.
					AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewActivity.this);
			    	dlg.setTitle("認証エラー");
			    	dlg.setMessage("IDまたはパスワードに誤りがあります。再入力しますか？");
			    	dlg.setCancelable(false);
			    	dlg.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			loadUrl(topUrl);
			    		}
			    	});
			    	dlg.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			goToTop();
			    		}
			    	});
			    	dlg.show();
				}
				return true;
			}

			// Mail URLs are handed to the mail helper instead of being loaded.
			if( mMailHelper.checkMailUrl(url) ){
				mMailHelper.startMail(url);
				return true;
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished page starts scrolled to the top, and the footer type follows the URL
			// before buttons are re-enabled.
			webView.scrollTo(0,0);

			FooterType.setFooterType(url);

			hideLockView();
			activeButton(true);

			// メンテナンスURLに合致したらフッターボタンを非活性にする.
			if(UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl()+ getString(R.string.maintenance_url))){
				// The maintenance page disables every footer button except support.
				hideLockView();
				nonActiveButton(true);
	        // 購入手続き完了.
			} else if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.finish_purchase_url))) {
				// On the finish-purchase page the back button is disabled and charge error codes
				// are reported.
				hideLockView();
				activeButton(false);

				if (chargeErrorReponseCode == 0 || chargeErrorReponseCode == 1) {
					// 異常なし.
				}
				else {
					// 異常あり.
					if (chargeErrorReponseCode == 7) {
						contactUrl = App.getEnvironmentHelper().getJoshigeUrl()+ getString(R.string.jsg_billing_help_url)+ App.getEnvironmentHelper().getAppId();
					}
					else {
						contactUrl = App.getEnvironmentHelper().getJoshigeUrl()+ getString(R.string.jsg_contact_url)+ App.getEnvironmentHelper().getAppId();
					}

					String errorMessage = "";
					String dialogTitle = "課金エラー";
					if (chargeErrorReponseCode == 60) {
						dialogTitle = "購入処理を保留しました";
						errorMessage = "承認された後、再度お試しください。";
					}
					else {
						errorMessage = "追加購入できませんでした。\n【 よくある質問 】をご確認の上、お問い合わせ下さい。";
					}

					AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewActivity.this);
		    		dlg.setTitle(dialogTitle);
		    		dlg.setMessage(errorMessage);
		    		dlg.setCancelable(false);
		    		dlg.setPositiveButton("詳細", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				loadUrl(contactUrl);
		    			}
		    		});
		    		dlg.setNegativeButton("閉じる", new DialogInterface.OnClickListener(){
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    			}
		    		});
		    		dlg.show();
		    		chargeErrorReponseCode = 0;
				}

			} else if (UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl())) {
				// A site page after the session time has passed shows the over-session dialog;
				// otherwise the top page (when no settlement is being resumed) and my page resume
				// any saved charge request.
				if (lastSiteLoadTime > 0 && mJoshigeCommonIf.isOverSessionTime(lastSiteLoadTime)) {
                    new OverSessionTimeDialog(App.getActivity(), new OverSessionDialogDelegate() {
                        @Override
                        public void onClickPositiveButton() {
                            loadUrl(topUrl);
                        }
                    }).show();
                } else if ((! incompleteSettlementing && UriWrapper.containsPath(url, topUrl))
                        || UriWrapper.containsPath(url, App.getEnvironmentHelper().getSiteUrl() + getString(R.string.mypage_url))) {
					// A saved request URL means a charge was interrupted; it is replayed through
					// the charge helper with the counter reset and the resumed flag set.
					if (! mJoshigeChargeIf.loadRequestUrl().equals("")) {
					   	incompleteSettlementing = true;
					   	googleConnectionCount = 0;
					   	int result = mJoshigeChargeIf.handlingJsgUrl(mJoshigeChargeIf.loadRequestUrl());
					   	switch (result) {
					   	case 1:
					   		startJsgChargeFlow();
					   		break;
					   	case 2:
					   		errorComfirmDialog();
					   		break;
					   	case 3:
					   		reStartComfirmDialog();
					   		break;
					   	default:
					   		break;
					   	}
				    }
                }
				// Recorded for every site page, so the next site page measures the session gap
				// from here.
				lastSiteLoadTime = System.currentTimeMillis();
			}

			// With the menu open the WebView stays hidden, matching the slide-in end listener.
			if(ErrorFlag==true){
				webView.setVisibility(View.GONE);
			} else {
				if(menupopupLayout.getVisibility()==View.VISIBLE){
					webView.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.VISIBLE);
				}
			}
			if(NotFoundErrorFlag==true){
				NotFoundErrorFlag=false;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Connection-level failures set ErrorFlag and show the retry dialog.
			if (errorCode == ERROR_TIMEOUT
					|| errorCode == ERROR_CONNECT
					|| errorCode == ERROR_HOST_LOOKUP) {
				ErrorFlag = true;
				onNetworkErrorDialog();
				// 以下の場合はNOT FOUNDエラーとみなして前のページかトップへ戻る.
			} else if (errorCode == ERROR_UNKNOWN
					|| errorCode == ERROR_REDIRECT_LOOP) {

				// A cache-miss error reloads the failing URL; other unknown or redirect-loop
				// errors go back a page, or rebuild and load the top URL when no history exists.
				NotFoundErrorFlag = true;
				if(description.equals("net::ERR_CACHE_MISS")){
					loadUrl(failingUrl);
				} else {
					if (webView.canGoBack() == true){
						webView.goBack();
					} else {
						topUrl = Preference.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
				    	loadUrl(topUrl);
					}
				}
			}
		}

		/**
		 * 遷移禁止URLを指定する.
		 */
		private boolean checkExceptionalTransition(String url) {
			// 非データ引継モード時、データ引継転送の禁止
			if (! BaseActivity.transfer) {
				// Outside transfer mode, a navigation to the transfer start request is stopped and
				// the WebView moves forward again, and the caller skips the rest of page-start
				// handling.
				if (UriWrapper.containsPath(url,
						App.getEnvironmentHelper().getJoshigeUrl()
								+ getString(R.string.jsg_transfer_start_request_url)
								+ App.getEnvironmentHelper().getAppId())) {
					webView.stopLoading();
					webView.goForward();
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Does nothing while a not-found error is outstanding or the footer back button is disabled;
	 * an exception from that check is printed and the back step continues.
	 */
	@Override
	public void back() {
		if (NotFoundErrorFlag == false) {
			try {
				if (!mFooterIf.isButtonEnabled(footerParams, "back")) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (webView.canGoBack() == true) {
				webView.goBack();
				menupopClose();
			} else {
				// 前のページがなくデータ引継中の場合は非会員TOPへ.
				if (transfer) {
					// With no history in transfer mode, all cookies are removed before opening the
					// app top and finishing; older platforms remove them synchronously, newer ones
					// continue in the removal callback.
					final Intent intent = new Intent(this, AppTopActivity.class);
					final CookieManager cookieManager = CookieManager.getInstance();
					if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
						cookieManager.removeAllCookie();
						startActivity(intent);
						finish();
					} else {
						cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
							@Override
							public void onReceiveValue(Boolean value) {
								startActivity(intent);
								finish();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Transfer and JSG footer types slide the footer in and rebuild it; the back button then
	 * follows the argument. Footer exceptions are ignored, and the loading overlay is always
	 * hidden.
	 */
	@Override
	public void activeButton(boolean isEdgeButtonVisible) {
		try {
			if (FooterType.getFooterType() == FooterType.TRANSFER || FooterType.getFooterType() == FooterType.JSG) {
				executeFooterAnimation(true);
				mFooterIf.setFooter(FooterType.getFooterType());
			}
			mFooterIf.setButtonEnabled(footerParams, isEdgeButtonVisible, "back");
		} catch (Exception e) {}

		reloadView.setVisibility(View.GONE);
	}

	/**
	 * All footer buttons are disabled first and only support is then set from the argument; each
	 * step ignores its own exceptions.
	 */
	@Override
	public void nonActiveButton(boolean isEdgeButtonVisible) {
		try {
			mFooterIf.setAllbuttonEnable(footerParams, false);
		} catch (Exception e) { }

		try {
			mFooterIf.setButtonEnabled(footerParams, isEdgeButtonVisible, "support");
		} catch (Exception e) { }

		reloadView.setVisibility(View.GONE);
	}

	@Override
	public void setLoadingButton() {
		reloadView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isButtonEnable(Button button) {
		return button.isEnabled();
	}

	/**
	 * Null lists and lists without exactly six entries are ignored, leaving the previous params in
	 * place.
	 */
	public void setFooterParams(ArrayList<String> footerParams) {
		// 配列がNullの時.
		if (footerParams == null) {
			return;
		}
		// 配列数が合わない時.
		if (footerParams.size() != 6) {
			return;
		}
		this.footerParams = footerParams;
		try {
			createFooterButton();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createFooterButton() throws Exception {
		FooterButtonSetter mButtonCreator = new FooterButtonSetter(this);
		try {
			mButtonCreator.createFooterForParams(footerParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static WebviewActivity getInstance() {
		return instance;
	}

	/**
	 * A new animator built from the footer helper's height slides the footer in or out.
	 */
	public void executeFooterAnimation(boolean isFooterVisible) {
		FooterAnimator animator = new FooterAnimator(mFooterIf.footerHeight, this);
		animator.setFooterVisibility(isFooterVisible);
	}

	/**
	 * トップへ戻る.
	 */
	public void goToTop() {
		// The footer slides out first; transfer mode goes to the non-member top, otherwise the top
		// URL reloads.
		executeFooterAnimation(false);
		if (transfer) {
			showNonmemberTop();
		} else {
			loadUrl(topUrl);
		}
	}

	/**
	 * 非会員TOP表示.
	 */
	private void showNonmemberTop() {
		// Same cookie removal as back(): the app top opens only after cookies are gone.
		final Intent intent = new Intent(WebviewActivity.this, AppTopActivity.class);
		final CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
			cookieManager.removeAllCookie();
			startActivity(intent);
			finish();
		} else {
			cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(final Boolean value) {
					startActivity(intent);
					finish();
				}
			});
		}
	}

	public void setMoviePlayServiceInstance(MoviePlayService moviePlayService) {

        this.moviePlayServiceInstance = moviePlayService;
    }

	public MoviePlayService getMoviePlayServiceInstance() {
        return moviePlayServiceInstance;
    }

	private String getContactUrl() {
		return App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.jsg_contact_url) + App.getEnvironmentHelper().getAppId();
	}

	/**
	 * Reports keyboard changes by comparing the root view height with the visible window frame.
	 */
	private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
		final View contentView = webView;
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private final int defaultKeyboardHeightDP = 100;
			// The threshold is 100 dp plus 48 dp from Lollipop on; at 148 dp and a density of 3.0
			// that is 444 px, so a smaller height gap is not treated as a keyboard.
			private final int EstimatedKeyboardDP = defaultKeyboardHeightDP
					+ (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
			private final Rect rect = new Rect();

			private boolean alreadyOpen;

			@Override
			public void onGlobalLayout() {
				// Convert the dp to pixels.
				int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, contentView
						.getResources().getDisplayMetrics());

				contentView.getWindowVisibleDisplayFrame(rect);
				int heightDiff = contentView.getRootView().getHeight() - (rect.bottom - rect.top);
				boolean isShown = heightDiff >= estimatedKeyboardHeight;

				// Only changes are reported, so repeated layouts with the same state do not toggle
				// the footer.
				if (isShown == alreadyOpen) {
					return;
				}

				alreadyOpen = isShown;
				onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown);
			}
		});
	}

    /**
     * Created on first use and kept app-wide; onCreate clears it so each new screen gets a service
     * bound to itself.
     */
    private PurchaseService getPurchaseService() {
        if (App.getPurchaseService() == null) {
            App.setPurchaseService(createInstancePurchaseService());
        }
        return App.getPurchaseService();
    }

	/**
	 * 購入サービスを生成する.
	 */
	private PurchaseService createInstancePurchaseService() {
		// The purchase result callback re-enters startJsgChargeFlow, which reads the saved action
		// to pick the next step; a cancelled settlement shows a toast only while retryMessage is
		// true.
		return new PurchaseService(this, mJoshigeChargeIf,
				new PurchaseActionCallback() {
					@Override
					public void callbackPurchaseResult() {
						startJsgChargeFlow();
					}

					@Override
					public void callbackCanceledIncompleteSettlement() {
						if(retryMessage){
							Toast toast = Toast.makeText(App.getInstance(), "処理がキャンセルされました。", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}
					}
				});
	}

}
