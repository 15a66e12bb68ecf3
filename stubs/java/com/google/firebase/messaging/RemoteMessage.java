/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (Firebase is not served here):
 * one push message, read from the extras that the messaging event carries, in the shape Firebase
 * sends: keys "gcm.notification.title" / "gcm.notification.body" make the notification part, every
 * other key that is not Firebase's own ("gcm.*", "google.*", "from", "collapse_key") is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

	static final String NOTIFICATION_PREFIX = "gcm.notification.";

	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			if (key.startsWith("gcm.") || key.startsWith("google.") || key.equals("from") || key.equals("collapse_key")) {
				continue;
			}
			Object value = bundle.get(key);
			if (value instanceof String) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	/** null for a data-only message. */
	public Notification getNotification() {
		for (String key : bundle.keySet()) {
			if (key.startsWith(NOTIFICATION_PREFIX)) {
				return new Notification(bundle.getString(NOTIFICATION_PREFIX + "title"),
						bundle.getString(NOTIFICATION_PREFIX + "body"));
			}
		}
		return null;
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
