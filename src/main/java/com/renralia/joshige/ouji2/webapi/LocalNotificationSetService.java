/*
 * Schedules a local notification by passing the wrapped page params to a LocalNotificationSetter.
 * It returns onCompleted when the setter reports success and PARAM_ERROR for any failure, whatever
 * the cause.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;
import com.renralia.joshige.ouji2.notification.LocalNotificationSetter;
import com.renralia.joshige.ouji2.util.JSONObjectWrapper;

/**
 * ローカル通知の登録(nativeapi://localNotification/set).
 * params: message, type(タグ), date(yyyyMMdd) または delay(秒)
 */
public class LocalNotificationSetService extends BaseService {

	public LocalNotificationSetService(WebDTO target, ServiceControlDelegate serviceControlListener) throws Exception {
		super(target, serviceControlListener);
	}

	@Override
	public void run() {
		LocalNotificationSetter setter = new LocalNotificationSetter(new JSONObjectWrapper(webDTO.getParams()));
		setter.set();

		// アラームを登録できなかった場合はエラーを返却する
		if (setter.isSuccess()) {
			onCompleted();
		} else {
			onError(WebApiStatus.PARAM_ERROR);
		}
	}
}
