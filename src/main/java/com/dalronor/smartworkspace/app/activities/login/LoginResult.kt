/*
 * Two outcomes of a login attempt, as reported back to callers.
 */
package com.dalronor.smartworkspace.app.activities.login

enum class LoginResult {
    FAILED,
    SUCCESSFUL
}
