/*
 * Logged in means status Ready or Initializing; no status yet gives false.
 */
package com.dalronor.core

import com.dalronor.smartspaces.sdk.UserManager

fun UserManager.isUserLoggedIn(): Boolean {
    return statusLiveData.value?.let {
        it == UserManager.Status.Ready || it == UserManager.Status.Initializing
    } ?: false
}
