/*
 * Exposes the user manager's status as observable data.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.observable.ObservableData

public interface InternalUserManager {
    public val userStatusObservable: ObservableData<UserManager.Status>
}
