/*
 * Checks the camera permission before a scan and requests it when it is missing.
 */
package com.e5e.Utils;

import android.Manifest;
import android.app.Activity;

import java.util.Collections;

/**
 * 扫码前检查相机权限, 没有就申请
 */
public class QRcodeUtil {
    /**
     * Holds the result of the latest check made by QRcode.
     */
    public boolean Permissionstate = false;

    public void QRcode(Activity activity) {
        Permissionstate = PermissionUtil.isPermissionValid(activity, Manifest.permission.CAMERA);
        if (!Permissionstate) {
            // The answer arrives under WebViewManager.P_CODE_PERMISSIONS.
            PermissionUtil.requestPermissions(activity, WebViewManager.P_CODE_PERMISSIONS,
                    Collections.singletonList(Manifest.permission.CAMERA));
        }
    }
}
