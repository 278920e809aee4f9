/*
 * Closed set of session states: three singleton states, and three failure states that each carry a
 * message and compare by value as data classes.
 */
package com.dalronor.smartspaces.backend

/** Where the backend session stands (ObservableBackendStatus). */
sealed class BackendStatus {
    object NotLoggedIn : BackendStatus()
    object Initializing : BackendStatus()
    object Ready : BackendStatus()
    data class EncryptionFailed(val message: String) : BackendStatus()
    data class ForceLogout(val message: String) : BackendStatus()
    data class LoginFailed(val message: String) : BackendStatus()
}
