/*
 * Wraps runtime permission requests for one activity. requestPermission either answers at once or
 * asks the platform and stores the callback. The activity must forward its
 * onRequestPermissionsResult here so the stored callback learns the outcome.
 */
package com.tormelin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * 动态获取权限工具类
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 653;

    private PermissionCallback callback;

    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean allGranted(int... grantResults) {
        // An empty result array counts as denied.
        if (grantResults.length == 0) {
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public void onRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {
        // Results for other request codes are ignored; the stored callback is kept and reused by
        // later matching results.
        if (requestCode == REQUEST_CODE) {

                if (allGranted(grantResults)) {
                    if(callback != null)
                        callback.onPermissionGranted(permissions);
                } else {
                    if(callback != null)
                        callback.onPermissionDenied(permissions);
                }

        }
    }


    public void requestPermission(String[] permissions, PermissionCallback callback) {
        // Below Android 6.0 permissions are granted at install, so the callback is answered at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }

            // If every permission is already held, the callback runs synchronously and is not
            // stored. Otherwise all requested permissions are asked for again, including ones
            // already held.
            if (allGranted) {
                callback.onPermissionGranted(permissions);
            } else {
                activity.requestPermissions(permissions, REQUEST_CODE);
                this.callback = callback;
            }

        }else{
            callback.onPermissionGranted(permissions);
        }
    }
}
