/*
 * Two possible outcomes of a PIN check: failed or successful.
 */
package com.dalronor.smartworkspace.app.activities.pin

enum class PinResult {
    FAILED,
    SUCCESSFUL,
}
