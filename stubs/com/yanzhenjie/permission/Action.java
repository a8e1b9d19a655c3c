// Stand-in for the AndPermission library's com.yanzhenjie.permission.Action (not served by the
// registry): the callback of a permission request.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
