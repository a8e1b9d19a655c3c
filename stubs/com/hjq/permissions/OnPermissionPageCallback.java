// Stand-in for XXPermissions' OnPermissionPageCallback (com.hjq.permissions): the result of the app's
// permission settings page.
package com.hjq.permissions;

public interface OnPermissionPageCallback {
    void onGranted();

    default void onDenied() {
    }
}
