/*
 * Shows a single-button notice from a string resource, because the negative label is empty. On OK
 * it hides the lock view, re-enables the buttons, loads the start URL built in the constructor,
 * and then puts the buttons into their loading state. Both ControlButton steps run only when the
 * activity implements that interface, while the ControlView and ControlUrl casts are
 * unconditional.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.ouji2.webviewif.ControlButton;
import com.renralia.joshige.ouji2.webviewif.ControlUrl;
import com.renralia.joshige.ouji2.webviewif.ControlView;

public class ItemDownloadedDialog extends BaseAlertDialogs{
    private String topUrl;

    public ItemDownloadedDialog(final Activity activity) {
        super(activity, "", activity.getString(R.string.undownloaded_downloaded_message),
                activity.getString(R.string.ok), "");

        // OK押下時の戻り先設定
        topUrl = Preference.getStartUrl() +
                "?" +
                activity.getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
    }

    @Override
    protected void onClickPositiveButton() {
        ((ControlView)context).hideLockView();
        if (context instanceof ControlButton) {
            ((ControlButton) context).activeButton(true);
        }
        ((ControlUrl)context).loadUrl(topUrl);
        // The loading state is set after loadUrl(), so it is not overwritten by the
        // activeButton(true) call above.
        if (context instanceof ControlButton) {
            ((ControlButton) context).setLoadingButton();
        }
    }
}
