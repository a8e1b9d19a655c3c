// Stand-in for the AndPermission library's com.yanzhenjie.permission.Rationale (not served by the
// registry): asked to explain a request before it is made again.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
