// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), which the registry does not serve.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
