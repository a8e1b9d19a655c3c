// Stand-in for the AndPermission library's com.yanzhenjie.permission.RequestExecutor (not served
// by the registry): lets a rationale go on with or cancel the request.
package com.yanzhenjie.permission;

public interface RequestExecutor {
}
