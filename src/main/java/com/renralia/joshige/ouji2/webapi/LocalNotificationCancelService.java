/*
 * Cancels a local notification by handing the wrapped page params to a LocalNotificationCanceler.
 * It then reports onCompleted on success, or PARAM_ERROR for any failure.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;
import com.renralia.joshige.ouji2.notification.LocalNotificationCanceler;
import com.renralia.joshige.ouji2.util.JSONObjectWrapper;

/**
 * ローカル通知の取り消し(nativeapi://localNotification/cancel).
 * params: type(登録時のタグ)
 */
public class LocalNotificationCancelService extends BaseService {

	public LocalNotificationCancelService(WebDTO target, ServiceControlDelegate serviceControlListener) throws Exception {
		super(target, serviceControlListener);
	}

	@Override
	public void run() {
		LocalNotificationCanceler canceler = new LocalNotificationCanceler(new JSONObjectWrapper(webDTO.getParams()));
		canceler.cancel();

		// タグが不正な場合はエラーを返却する
		if (canceler.isSuccess()) {
			onCompleted();
		} else {
			onError(WebApiStatus.PARAM_ERROR);
		}
	}
}
