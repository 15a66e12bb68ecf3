/*
 * Generic callback that receives one result of type SResult on completion.
 */
package com.renralia.joshige.ouji2.delegate;

public interface ServiceDelegate<SResult> {

	void onCompleted(SResult result);
}
