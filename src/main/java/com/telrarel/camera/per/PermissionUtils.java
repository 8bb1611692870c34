/*
 * Requests any missing permissions through EasyPermissions. The rationale text combines the app
 * name with the permissions' titles from PermissionCode.
 */
package com.telrarel.camera.per;

import android.app.Activity;

import com.telrarel.camera.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {

    public static boolean checkPermission(final Activity activity, final String... perms) {
        // Uses request code 1324 when the caller gives none.
        return checkPermission(activity, 1324, perms);
    }
    public static boolean checkPermission(final Activity activity, final int requestCode, final String... perms) {
        boolean hasPermissions = EasyPermissions.hasPermissions(activity, perms);
        if (!hasPermissions) {
            // 没有权限提示。
            List<String> names = Utils.PermissionUtil.getPermissionsName(activity, perms);
            // The titles are joined with a full-width comma to suit the Chinese rationale text.
            String permTexts = Utils.CollectionUtil.join(names, "，");
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.app_name) + "想请求您的" + permTexts, requestCode, perms);
        }
        // Returns the state before the request: false means a request was just started, and the
        // grant arrives later through the activity's permission callback with this request code.
        return hasPermissions;
    }
}
