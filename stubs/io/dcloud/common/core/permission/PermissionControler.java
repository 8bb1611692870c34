/*
 * Stand-in for the uni-app runtime (no registry serves it): hands a permission request on to the
 * platform.
 */
package io.dcloud.common.core.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
