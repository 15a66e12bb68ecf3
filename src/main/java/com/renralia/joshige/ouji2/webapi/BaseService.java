/*
 * Gives each service its WebDTO and completion delegate. Subclasses do their work in run() and
 * finish with onCompleted or onError; both pass the same WebDTO to the delegate's onCompleted.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;

/**
 * NativeApiから起動される各Serviceの基底クラス.
 * WebServiceControllerが(WebDTO, ServiceControlDelegate)のコンストラクタで生成し、run()を呼び出す。
 * 結果はServiceControlDelegate経由でページへ返却する。
 */
public abstract class BaseService {
	/** ページから渡されたパラメータと返却値 */
	protected WebDTO webDTO;
	/** 完了通知先 */
	protected ServiceControlDelegate serviceControlListener;

	public BaseService(WebDTO webDTO, ServiceControlDelegate serviceControlListener) {
		this.webDTO = webDTO;
		this.serviceControlListener = serviceControlListener;
	}

	/**
	 * サービスを実行する.
	 */
	public abstract void run();

	/**
	 * 正常終了をページへ返却する.
	 */
	public void onCompleted() {
		serviceControlListener.onCompleted(webDTO);
	}

	/**
	 * エラーをページへ返却する. ステータスを設定し、NativeApi.finallyへエラーコードを渡す。
	 */
	public void onError(WebApiStatus status) {
		// The error path differs only in setting the status first, so the delegate learns of
		// errors through the DTO alone.
		webDTO.setStatus(status);
		serviceControlListener.onCompleted(webDTO);
	}
}
