/*
 * Callback that OverSessionTimeDialog invokes when its positive button is pressed.
 */
package com.renralia.joshige.ouji2.delegate;

public interface OverSessionDialogDelegate {
    public void onClickPositiveButton();
}
