/*
 * Checks, requests and interprets Android runtime permissions. Requests go through
 * requestPermission, which either reports through OnForbiddenCallback that a rationale is due or
 * asks the system directly with REQUEST_PERMISSION. The system's answer arrives in the activity's
 * permission result callback, where checkPermissionResult maps it onto OnPermissionCallback.
 */
package me.ralratia.sticky.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Request code shared by every request here; checkPermissionResult ignores results that carry
     * any other code.
     */
    public static final int REQUEST_PERMISSION = 2000;

    public static String[] getWritePermission() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getReadPermission() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasWritePermission(Context context) {
        return true;
    }

    public static boolean hasReadPermission(Context context) {
        return true;
    }

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for(String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Result callbacks for checkPermissionResult; a null callback object is allowed there.
     */
    public interface OnPermissionCallback {
        void onForbidden();
        void onWriteGranted();
        void onReadGranted();
        void onNotificationGranted();
    }

    /**
     * Only the first permission and first result are examined, so at least one entry is expected.
     * A grant of write, read or notification permission fires the matching callback and returns
     * true. A denial, or a grant of any other permission, fires onForbidden and returns false.
     * Results for other request codes return false with no callback.
     */
    public static boolean checkPermissionResult(int requestCode, String[] permissions, int[] grantResults, OnPermissionCallback onPermissionCallback) {
        if (requestCode == PermissionUtils.REQUEST_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Request approved
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    if (null != onPermissionCallback) {
                        onPermissionCallback.onWriteGranted();
                    }
                    return true;
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                    if (null != onPermissionCallback) {
                        onPermissionCallback.onReadGranted();
                    }
                    return true;
                } else if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[0])) {
                    if (null != onPermissionCallback) {
                        onPermissionCallback.onNotificationGranted();
                    }
                    return true;
                }
            }
            if (null != onPermissionCallback) {
                onPermissionCallback.onForbidden();
            }
        }
        return false;
    }

    public interface OnForbiddenCallback {
        void onForbidden();
    }

    /**
     * Before Android 13 (TIRAMISU) notifications need no runtime grant, so true is returned.
     * Otherwise false means a request was started or the rationale callback fired, and the outcome
     * arrives later.
     */
    public static boolean checkNotificationPermission(Activity targetActivity, OnForbiddenCallback onForbiddenCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        boolean notificationGranted = ContextCompat.checkSelfPermission(targetActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        if (notificationGranted) {
            return true;
        }
        PermissionUtils.requestPermission(targetActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, onForbiddenCallback);
        return false;
    }

    public static boolean hasNotificationPermission(Context context) {
        return PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS});
    }

    public static void requestPostNotificationPermission(Activity targetActivity, OnForbiddenCallback onForbiddenCallback) {
        PermissionUtils.requestPermission(targetActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, onForbiddenCallback);
    }

    public static void requestWritePermission(Activity targetActivity, OnForbiddenCallback onForbiddenCallback) {
        requestPermission(targetActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, onForbiddenCallback);
    }

    public static void requestReadPermission(Activity targetActivity, OnForbiddenCallback onForbiddenCallback) {
        requestPermission(targetActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, onForbiddenCallback);
    }

    /**
     * Decides on the first permission only. When the system says a rationale should be shown, no
     * request is made and onForbiddenCallback, which must then be non-null, is called instead.
     */
    public static void requestPermission(final Activity targetActivity, final String[] permissions, final OnForbiddenCallback onForbiddenCallback) {
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(targetActivity, permissions[0]);
        if (shouldShowRationale) {
            onForbiddenCallback.onForbidden();
        } else {
            requestPermissionDirectly(targetActivity, permissions);
        }
    }

    //権限のダイアログを表示
    public static void requestPermissionDirectly(final Activity targetActivity, final String[] permissions){
        ActivityCompat.requestPermissions(targetActivity, permissions, PermissionUtils.REQUEST_PERMISSION);
    }
}
