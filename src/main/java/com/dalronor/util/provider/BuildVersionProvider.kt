/*
 * Abstracts the device SDK level so callers can gate features on it.
 */
package com.dalronor.util.provider

interface BuildVersionProvider {
    fun sdkVersion(): Int
    fun supportsSdkVersion(sdkVersion: Int): Boolean
}
