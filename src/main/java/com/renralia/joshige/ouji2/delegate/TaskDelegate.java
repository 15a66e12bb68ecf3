/*
 * Generic callback that receives one result of type TResult on completion.
 */
package com.renralia.joshige.ouji2.delegate;

public interface TaskDelegate<TResult> {
	public void onCompleted(TResult result);
}
