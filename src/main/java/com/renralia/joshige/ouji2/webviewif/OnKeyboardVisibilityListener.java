/*
 * Listener receiving true or false each time keyboard visibility is reported as changed.
 */
package com.renralia.joshige.ouji2.webviewif;

public interface OnKeyboardVisibilityListener {
	 void onKeyboardVisibilityChanged(boolean visible);
 }
