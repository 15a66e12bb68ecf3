/*
 * Picks the storage permissions and the notice text for the running API level, and reads the grant
 * results of the two permission requests. From API 33 (TIRAMISU) the media-image permission is
 * used. Below that, the external storage read and write pair is used.
 */
package com.renralia.joshige.ouji2.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.renralia.joshige.common.permission.PermissionManager;
import com.renralia.joshige.ouji2.App;

public class PermissionHelper {

    public static String PERMISSION_ANNOUNCE = "本アプリをプレイするには、「設定画面＞許可」からストレージへのアクセスを許可してください。";
    public static String PERMISSION_ANNOUNCE_33 = "本アプリをプレイするには、「設定画面＞許可」から写真と動画へのアクセスを許可してください。";

    public static final String[] PermissionsRequiresApi31 = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String[] PermissionsRequiresApi33 = {
            android.Manifest.permission.READ_MEDIA_IMAGES
    };

    /**
     * @return trueはパーミッションがすべて許可されていないときココに来る
     */
    public static boolean isCheckPermissionGranted(int[] grantResults,int requestCode){
        // Returns true when the request was refused. PERMISSION_REQUEST_CODE_33 needs result 0
        // granted, PERMISSION_REQUEST_CODE needs results 0 and 1, and any other code gives false.
        // grantResults must hold that many entries.
        boolean ret = true;

        switch (requestCode) {
            case PermissionManager.PERMISSION_REQUEST_CODE_33:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ret = false; // 許可されたのでfalse
                }
                break;
            case PermissionManager.PERMISSION_REQUEST_CODE:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    ret = false; // 許可されたのでfalse
                }
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    public static boolean isNotPermissionGranted() {

        // Result comes straight from PermissionManager.isCheckPermission, using the
        // version-selected list and the activity from App.
        return PermissionManager.isCheckPermission(App.getActivity(), getArrayPermission());
    }

    public static String[] getArrayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionsRequiresApi33;
        } else {
            return PermissionsRequiresApi31;
        }
    }

    public static String getPermissionText() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PERMISSION_ANNOUNCE_33;
        } else {
            return PERMISSION_ANNOUNCE;
        }
    }
}
