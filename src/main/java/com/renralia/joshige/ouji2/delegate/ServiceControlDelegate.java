/*
 * Callback that receives a WebDTO result when some operation completes.
 */
package com.renralia.joshige.ouji2.delegate;

import com.renralia.joshige.ouji2.webapi.WebDTO;

public interface ServiceControlDelegate {
	public void onCompleted(WebDTO result);
}
