// Stand-in for XXPermissions' IPermissionInterceptor (com.hjq.permissions), the earlier name of
// OnPermissionInterceptor.
package com.hjq.permissions;

public interface IPermissionInterceptor extends OnPermissionInterceptor {
}
