/*
 * Stand-in for XXPermissions (com.hjq.permissions, served by no registry here): only the
 * members that this plug-in calls. It asks Android whether each permission is granted.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);
}
