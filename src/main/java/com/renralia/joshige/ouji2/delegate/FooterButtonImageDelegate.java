/*
 * Callback that hands a loaded Drawable image to its listener.
 */
package com.renralia.joshige.ouji2.delegate;

import android.graphics.drawable.Drawable;

public interface FooterButtonImageDelegate {
	public void onImageLoaded(Drawable image);
}
