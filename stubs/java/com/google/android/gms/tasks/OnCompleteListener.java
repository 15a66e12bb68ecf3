/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener (not served by
 * Maven Central): the callback a Task calls when it is finished.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
