/*
 * Pairs one app permission with the result reported for it.
 */
package com.dalronor.core.permission

data class AppPermissionResult(
    val appPermission: AppPermission,
    val permissionResult: PermissionResult,
)
