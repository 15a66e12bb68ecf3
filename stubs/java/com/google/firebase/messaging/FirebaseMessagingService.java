/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (Firebase is not
 * served here). The app's subclass is the service that the manifest registers for
 * "com.google.firebase.MESSAGING_EVENT". A test or the start hands it a push by starting that service
 * with such an intent whose extras are the message (see RemoteMessage); the action
 * "com.google.firebase.messaging.NEW_TOKEN" with the extra "token" hands it a new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
				onNewToken(intent.getStringExtra("token"));
			} else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
				onMessageReceived(new RemoteMessage(intent.getExtras()));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}
}
