/*
 * Requests only the permissions not yet granted, and reports one all-granted answer. The callback
 * waits in a single static slot until the hosting page forwards the system result to
 * onRequestPermissionsResult.
 */
package com.gallavik.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请未授予的权限，结果回调一次；没有要申请的权限时立即回调
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils.";
    private static final int REQUEST_CODE = 1024;
    private static OnResult sPending;

    public interface OnResult {
        void onResult(boolean allGranted);
    }

    public static void request(Activity activity, String[] permissions, OnResult onResult) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            onResult.onResult(true);
            return;
        }
        LogUtils.d(TAG + "request " + denied);
        // Only one request can be pending. A second call before the answer replaces the earlier
        // callback, and that earlier callback is never called.
        sPending = onResult;
        activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 由发起申请的页面转交系统的授权结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or results that arrive with no pending callback, are
        // ignored.
        if (requestCode != REQUEST_CODE || sPending == null) {
            return;
        }
        boolean allGranted = true;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The slot is cleared before the callback runs. This lets the callback start a new request
        // without that request's slot being wiped.
        OnResult onResult = sPending;
        sPending = null;
        onResult.onResult(allGranted);
    }
}
