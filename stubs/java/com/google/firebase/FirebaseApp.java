/*
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (Firebase is not served here). Only the
 * members this app calls: named app instances built from FirebaseOptions, and the one component the
 * app asks for (FirebaseMessaging). A process has one Application; when another Application asks (a
 * new process, or a new test under the test host) the instances start afresh.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {

	private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();
	private static Context owner;

	private final Context context;
	private final String name;
	private final FirebaseOptions options;
	private FirebaseMessaging messaging;

	private FirebaseApp(Context context, FirebaseOptions options, String name) {
		this.context = context;
		this.options = options;
		this.name = name;
	}

	private static void useProcessOf(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (owner != app) {
			apps.clear();
			owner = app;
		}
	}

	public static synchronized List<FirebaseApp> getApps(Context context) {
		useProcessOf(context);
		return new ArrayList<>(apps.values());
	}

	/** As in Firebase, a name may be initialized only once. */
	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
		useProcessOf(context);
		// The name is used as given; Firebase trims it first.
		if (apps.containsKey(name)) {
			throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
		}
		FirebaseApp app = new FirebaseApp(owner, options, name);
		apps.put(name, app);
		return app;
	}

	public static synchronized FirebaseApp getInstance(String name) {
		FirebaseApp app = apps.get(name);
		if (app == null) {
			throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
		}
		return app;
	}

	public String getName() {
		return name;
	}

	public FirebaseOptions getOptions() {
		return options;
	}

	public Context getApplicationContext() {
		return context;
	}

	/** The components of an app; FirebaseMessaging is the only one here. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T get(Class<T> component) {
		if (component != FirebaseMessaging.class) {
			throw new IllegalArgumentException("no stand-in for " + component.getName());
		}
		if (messaging == null) {
			messaging = new FirebaseMessaging(this);
		}
		return (T) messaging;
	}
}
