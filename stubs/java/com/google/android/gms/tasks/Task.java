/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task, which Maven Central does not
 * serve. Only the members this app calls: a task that is already finished when it is handed out (the
 * token is made on this machine), whose listeners run on the main looper as in the real library.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

	private final TResult result;

	private Task(TResult result) {
		this.result = result;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<>(result);
	}

	/** What this stand-in hands out is made on this machine and does not fail. */
	public boolean isSuccessful() {
		return true;
	}

	public TResult getResult() {
		return result;
	}

	/** The listener is called later on the main thread, never from inside this call. */
	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
