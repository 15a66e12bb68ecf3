/*
 * Runs one in-app billing step for an item whose state is held in JsgChargeHelper, then finishes
 * with RESULT_OK or RESULT_CANCELED. On resume it shows a spinner, arms a 10-second timeout and
 * sets up IabHelper. When setup reports back, the stored action picks the path: 1 starts a
 * purchase, 3 consumes a recorded purchase, and anything else finishes. A restart flag in the
 * launching intent instead buys whichever configured product is already owned. Purchase results
 * that come back with request code 1 are saved as action 2. Static fields on WebviewActivity carry
 * error text and retry state between that screen and this one.
 */
package com.renralia.joshige.ouji2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.renralia.joshige.ouji2.util.AnswersLog;
import com.renralia.joshige.ouji2.util.IabHelper;
import com.renralia.joshige.ouji2.util.IabPurchase;
import com.renralia.joshige.ouji2.util.IabResult;
import com.renralia.joshige.ouji2.util.JsgChargeHelper;
import com.renralia.joshige.ouji2.util.JsgLogHelper;
import com.renralia.joshige.ouji2.util.ResGetter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 課金処理Activity
 *
 */
public class ChargeActivity extends BaseActivity {

	/**
	 * Sits outside the 0 to 8 range used by the other response codes.
	 */
	public static final int RESPONSE_RESULT_BLANK = -1;
	/** 課金処理でユーザーによるキャンセルがあった場合のレスポンスコード */
	public static final int RESPONSE_RESULT_USER_CANCELED = 1;
	/** 課金処理でサービス利用不可のレスポンスが返ってきた場合のレスポンスコード */
	public static final int RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	/** 課金処理で物理デバイスが課金不可の状態だった場合のレスポンスコード */
	public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/** 課金処理で商品の情報が取得できなかったり購入することができなかった場合のレスポンスコード */
	public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	/** 課金処理での開発者側に致命的な問題が発生している場合のレスポンスコード */
	public static final int RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	/** 課金処理でGoogleサーバ側のエラーが発生した場合のレスポンスコード */
	public static final int RESPONSE_RESULT_ERROR = 6;
	/** 課金処理でアイテムの重複所持が発生した場合のレスポンスコード */
	public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	/** 課金処理で保有していないアイテムの消費をしようとした場合のレスポンスコード */
	public static final int RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	/** 課金処理成功時のレスポンスコード */
	public static final int RESPONSE_RESULT_OK = 0;

	/** load dialog */
	private ProgressDialog dialog;
	/** setup フラグ */
	private boolean mSetUpFlag;
	/** response フラグ */
	private boolean mResponseFlag;
	/** 中断された購入を再開するか */
	private boolean mIsRestartIncompletePurchase;
	/** timer */
	private Timer mTimer;
	/** 課金処理ヘルパー */
	private IabHelper mBillingHelper;
	/** 課金情報取得ヘルパー */
	private JsgChargeHelper mJoshigeChargeIf;
	/** ログヘルパー */
	private JsgLogHelper mJoshigeLogIf;

	// 購入ボタンオブザーバー
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Ignores callbacks that arrive after tearDownBilling has cleared the helper.
		public void onIabPurchaseFinished(IabPurchase purchase, IabResult result) {
			if (mBillingHelper == null)
				return;

			if (result.isFailure()) {
				// 課金異常時
				return;
			}
		}
	};

	// コンシューム処理完了後のオブザーバー
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(IabPurchase purchase, IabResult result) {
			// A failed consume cancels. A success stores action 4 before returning RESULT_OK. Both
			// paths close the screen.
			if (result.isFailure()) {
				// 消費失敗時
				setResult(RESULT_CANCELED, null);
			} else {
				mJoshigeChargeIf.setAction(4);
				mJoshigeChargeIf.saveData();
				setResult(RESULT_OK, null);
			}
			finish();
		}
	};

	/**
	 * 生成時の処理
	 */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_charge);

    mSetUpFlag = false;
    mResponseFlag = false;
    // Both helpers get the app id and the advertisement flag and type resources; the log helper
    // also gets the server URL from the environment helper.
    mJoshigeChargeIf = new JsgChargeHelper(this, App.getEnvironmentHelper().getAppId(), getString(R.string.advertisement_flag), getString(R.string.advertisement_type));
    mJoshigeLogIf = new JsgLogHelper(this, App.getEnvironmentHelper().getJoshigeUrl(), App.getEnvironmentHelper().getAppId(), getString(R.string.advertisement_flag), getString(R.string.advertisement_type));

    // When true, setup ignores the stored action and resumes the first owned product; the value is
    // false if the extra is absent.
    mIsRestartIncompletePurchase = getIntent().getBooleanExtra("isRestartIncompletePurchase", false);
  }

	/**
	 * 再開時の処理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// mSetUpFlag turns true when setup finishes and mResponseFlag when a purchase result
		// arrives, so a later resume does not build the helper again.
		if (!mSetUpFlag && !mResponseFlag) {
			setupBilling();
		}
		// Clears the static startNotify flag on every resume, whether or not setup runs.
		WebviewActivity.startNotify = false;
	}
	
	/**
	 * Does nothing when no timer is pending, so setup, rescheduling and onDestroy can all call it.
	 */
	private void timerCancel() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Replaces any pending timeout with one that runs ChargeTimerTask 10,000 ms later unless setup
	 * cancels it first.
	 */
	private void timeSchedule() {
		timerCancel();
		mTimer = new Timer();
		mTimer.schedule(new ChargeTimerTask(), 10000L);
	}

	/**
	 * 終了時の処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing the helper and cancelling the timer keeps the timeout task from running once
		// the activity is gone.
		tearDownBilling();
		timerCancel();
	}

	/**
	 * チャージ時のセットアップ
	 */
	private void setupBilling() {
		// The spinner stays up until the setup callback cancels it, and the timeout is armed
		// before the helper exists, so a setup that never reports back still ends the screen.
		dialog = new ProgressDialog(ChargeActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("処理中・・・");
		dialog.show();
		timeSchedule();

    mBillingHelper = new IabHelper(this);
    mBillingHelper.setHelperStepProgress("new IabHelper");

    // Only the exact string "1" in debug_flag turns on helper debug logging.
    if (getString(R.string.debug_flag).equals("1")) {
      mBillingHelper.enableDebugLogging(true);
    } else {
      mBillingHelper.enableDebugLogging(false);
    }

    mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

      // Runs for any setup outcome. It stops the timeout, marks setup done and closes the spinner
      // before choosing a path.
      public void onIabSetupFinished(IabResult result) {
        mBillingHelper.setHelperStepProgress("onIabSetupFinished");
        timerCancel();
        mSetUpFlag = true;
        dialog.cancel();
        
        // Restart mode takes the first owned configured product. An empty string means none is
        // owned and ends in a message dialog. The lookup is logged either way, and the stored
        // action is not read.
        if (mIsRestartIncompletePurchase) {
          String purchasedItem = getIncompleteItem(mBillingHelper);
          if (!purchasedItem.isEmpty()) {
            mJoshigeChargeIf.setProductId(purchasedItem);
            startBuyFlow();
          } else {
            finishAfterShowDialogMessage("中断された購入がありません");
          }
          AnswersLog.logPurchaseRestartIncomplete(purchasedItem);
          return;
        }

        // Action values set or read in this class: 0 after a cancel or timeout, 1 a charge
        // request, 2 once a purchase is recorded, 3 a consume in progress, 4 after a consume
        // succeeds.
        int action = mJoshigeChargeIf.getAction();
        switch (action) {
          case 1:
            // チャージリクエスト
            startBuyFlow();
            break;
          case 3:
            // コンシュームの途中なのでそのまま処理を続ける
            startConsumeFlow();
            break;
          default:
            // 例外時画面終了
            finish();
            break;
        }
      }
    });
  }

	/**
	 * 課金ヘルパーの終了処理
	 */
	private void tearDownBilling() {
		if (mBillingHelper != null)
			mBillingHelper.dispose();
		// Nulling the field makes any later purchase callback return early.
		mBillingHelper = null;
	}

	/**
	 * 課金処理のスタート
	 */
	protected void startBuyFlow() {
		// If the item is already owned, its data and signature are stored as action 2 and the
		// screen finishes without a new purchase. A non-empty payload is also recorded as response
		// code 0.
		IabPurchase checkPurchase = mBillingHelper.checkPurchasedItem(mJoshigeChargeIf.getItemId());

		if (checkPurchase != null) {
			if (!checkPurchase.getPurchaseData().equalsIgnoreCase("")) {
				mJoshigeChargeIf.setResponseCode(RESPONSE_RESULT_OK);
				mJoshigeChargeIf.saveResponseData();
			}
			mJoshigeChargeIf.setAction(2);
			mJoshigeChargeIf.setItemType("inapp");
			mJoshigeChargeIf.setPurchaseDate(checkPurchase.getPurchaseData());
			mJoshigeChargeIf.setSignatureData(checkPurchase.getSignatureData());
			mJoshigeChargeIf.saveData();
			setResult(RESULT_OK, null);
			finish();
		} else {
			// Nothing is owned and a settlement retry is pending, so the retry is dropped. The
			// saved request URL is cleared and the action reset to 0, with a centred toast when
			// retryMessage is set.
			if (WebviewActivity.incompleteSettlementing) {
				if (WebviewActivity.retryMessage) {
					Toast toast = Toast.makeText(getApplicationContext(), "処理がキャンセルされました。", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				WebviewActivity.incompleteSettlementing = false;
				mJoshigeChargeIf.saveRequestUrl("");
				mJoshigeChargeIf.setAction(0);
				mJoshigeChargeIf.saveData();
				setResult(RESULT_CANCELED, null);
				finish();
				return;
			} else {
				// A fresh purchase is logged as started before the flow below launches.
				mJoshigeLogIf.ChargeStartHistory();
			}
		}

		// Set before launching so that a later pending-retry pass through this method shows the
		// cancellation toast.
		WebviewActivity.retryMessage = true;

		// Requests one unit of the item as type "inapp", passing the charge info id as the last
		// argument.
		mBillingHelper.startBuyFlow(this, mJoshigeChargeIf.getItemId(), "inapp", 1, mPurchaseFinishedListener, mJoshigeChargeIf.getChargeInfoId());

	}

	/**
	 * 課金後に帰ってきたときの処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing RESPONSE_CODE extra counts as 0 (OK). The code is stored and copied to
		// WebviewActivity, and the purchase data is saved as action 2. RESULT_OK is returned even
		// for non-zero codes, so the stored code is what tells success from failure.
		if (1 == requestCode) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", RESPONSE_RESULT_OK);

			mJoshigeChargeIf.setResponseCode(responseCode);
			mJoshigeChargeIf.saveResponseData();

			WebviewActivity.chargeErrorReponseCode = responseCode;

			mResponseFlag = true;

			mJoshigeChargeIf.setAction(2);
			mJoshigeChargeIf.setItemType(data.getStringExtra("inapp"));
			mJoshigeChargeIf.setPurchaseDate(data.getStringExtra("INAPP_PURCHASE_DATA"));
			mJoshigeChargeIf.setSignatureData(data.getStringExtra("INAPP_DATA_SIGNATURE"));
			mJoshigeChargeIf.saveData();
			setResult(RESULT_OK, null);
			finish();
			return;
		}
	}

	/**
	 * コンシュームの動き
	 */
	protected void startConsumeFlow() {
		IabPurchase purchase = null;
		try {
			// Rebuilds the purchase from the saved purchase JSON and signature. Data that fails to
			// parse cancels instead of consuming.
			purchase = new IabPurchase("inapp", mJoshigeChargeIf.getPurchaseDate(), mJoshigeChargeIf.getSignatureData());
			purchase.getItemId();
		} catch (JSONException e) {
			setResult(RESULT_CANCELED, null);
			finish();
			return;
		}
		mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
	}

	/**
	 * 未決済アイテムを取得する。最大1件まで
	 * 
	 * @param helper
	 *            課金ヘルパー
	 * @return 未消費のアイテム
	 */
	private String getIncompleteItem(IabHelper helper) {
		String ret = "";
		// Checks product_id_1 through product_id_N in order, where N is product_quantity. With
		// three products and only 2 and 3 owned, it returns product 2's id. If N is 0 or nothing
		// is owned, it returns an empty string.
		for (int cnt = 1; cnt <= ResGetter.getInteger("product_quantity"); cnt++) {
			String sku = ResGetter.getStr("product_id_" + String.valueOf(cnt));
			IabPurchase purchase = helper.checkPurchasedItem(sku);
			if (purchase != null) {
				ret = sku;
				return ret;
			}
		}
		
		return ret;
	}

  /**
   * The dialog cannot be dismissed with back, so the screen closes with RESULT_OK only when OK is
   * tapped.
   */
  private void finishAfterShowDialogMessage(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        setResult(RESULT_OK, null);
        finish();
      }
    });
    builder.setCancelable(false);
    builder.show();
  }

	/**
	 * チャージタイムアウトタイマー用内部クラス
	 *
	 */
	class ChargeTimerTask extends TimerTask {

		/**
		 * Runs on the Timer thread if setup has not reported back within 10 seconds. It logs the
		 * timeout and sets an error message ending in "-" plus the charge info id. It then clears
		 * the request URL, resets the action to 0 and cancels.
		 */
		@Override
		public void run() {
			mJoshigeLogIf.StartHelperTimer();
			WebviewActivity.chargeErrorMessage = "エラーが発生しました。(-" + mJoshigeChargeIf.getChargeInfoId() + ")";
			WebviewActivity.incompleteSettlementing = false;
			mJoshigeChargeIf.saveRequestUrl("");
			mJoshigeChargeIf.setAction(0);
			mJoshigeChargeIf.saveData();
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}

}
