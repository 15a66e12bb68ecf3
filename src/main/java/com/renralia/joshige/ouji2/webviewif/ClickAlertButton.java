/*
 * Callback contract with one no-argument method, onNegative, for reacting to a negative alert
 * choice.
 */
package com.renralia.joshige.ouji2.webviewif;

 public interface ClickAlertButton {
	public void onNegative();
}
