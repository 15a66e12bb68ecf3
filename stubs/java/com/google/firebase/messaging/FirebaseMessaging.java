/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (Firebase is not served
 * here). The registration token is made on this machine: random bytes, kept in the app's private
 * preferences so that it stays the same until deleteToken, after which the next getToken makes a
 * new one (as when Firebase rotates a token).
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {

	private static final String PREFERENCES = "com.google.firebase.messaging.standin";

	private final FirebaseApp app;

	public FirebaseMessaging(FirebaseApp app) {
		this.app = app;
	}

	private SharedPreferences preferences() {
		return app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private String key() {
		return "token|" + app.getName();
	}

	public synchronized Task<String> getToken() {
		String token = preferences().getString(key(), null);
		if (token == null) {
			byte[] bytes = new byte[24];
			new SecureRandom().nextBytes(bytes);
			String sender = app.getOptions().getGcmSenderId();
			token = (sender == null ? "" : sender) + ":"
					+ Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
			preferences().edit().putString(key(), token).commit();
		}
		return Task.forResult(token);
	}

	public synchronized Task<Void> deleteToken() {
		preferences().edit().remove(key()).commit();
		return Task.forResult(null);
	}
}
