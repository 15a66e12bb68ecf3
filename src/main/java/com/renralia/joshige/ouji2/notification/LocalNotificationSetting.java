/*
 * Keeps the app-wide on/off switch for local notifications in one instance created at class load.
 * That instance reads the stored flag from SharedPreferences and defaults to on when none is
 * saved. setAppSetting changes only memory until saveAppSetting writes it back.
 */
package com.renralia.joshige.ouji2.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;

public class LocalNotificationSetting {
    /**
     * Created eagerly, so App.getInstance() must already be available when this class is first
     * used.
     */
    private static LocalNotificationSetting instance = new LocalNotificationSetting();

    private boolean isValidForApp = false;

    private LocalNotificationSetting() {
        this.isValidForApp = this.loadAppSetting();
    }

    public static LocalNotificationSetting getInstance() {
        return instance;
    }

    public boolean getAppSetting() {
        return this.isValidForApp;
    }

    public void setAppSetting(boolean isValid) {
        this.isValidForApp = isValid;
    }

    public boolean isValid() {
        if(this.isValidForApp) {
            return true;
        }
        return false;
    }

    public void saveAppSetting() {
        SharedPreferences localPush = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localPush.edit();
        editor.putBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag),
                          this.isValidForApp);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    private boolean loadAppSetting() {
        SharedPreferences localPush = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push),
                Context.MODE_PRIVATE);
        return localPush.getBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag),
                                    true);
    }
}
