/*
 * Contract for switching buttons active or inactive with a swipe flag, showing a loading state and
 * checking whether a Button is enabled.
 */
package com.renralia.joshige.ouji2.webviewif;

import android.widget.Button;

 public interface ControlButton {
	public void activeButton(boolean swipeMove);
	public void nonActiveButton(boolean swipeMove);
	public void setLoadingButton();

	public boolean isButtonEnable (Button button);
}
