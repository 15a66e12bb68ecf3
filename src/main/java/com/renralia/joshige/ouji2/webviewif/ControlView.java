/*
 * Contract with two calls to show and hide a lock view.
 */
package com.renralia.joshige.ouji2.webviewif;

 public interface ControlView {
	public void showLockView();
	public void hideLockView();
}
