/*
 * Checks and requests runtime permissions through the support library's compat calls.
 */
package com.e5e.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限 (Android 6.0起)
 */
public class PermissionUtil {

    /**
     * True on API 23 (Marshmallow) and above, where dangerous permissions are granted at runtime.
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionValid(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请列表中还没有的权限
     */
    public static void requestPermissions(Activity activity, int requestCode, List<String> permissions) {
        // Only permissions not yet granted are asked for; for example, with CAMERA granted,
        // [CAMERA, RECORD_AUDIO] requests just RECORD_AUDIO.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionValid(activity, permission)) {
                missing.add(permission);
            }
        }
        // When everything is already granted no request is made, so no result callback arrives for
        // requestCode.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
