/*
 * Stand-in for XXPermissions (com.hjq.permissions, served by no registry here): only the
 * members that this plug-in calls. It asks Android whether each permission is granted.
 */
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** Calls onGranted with the granted permissions and whether they are all; nothing if none is. */
    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, granted.size() == permissions.size());
        }
    }
}
