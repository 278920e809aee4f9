/*
 * Reads the running device's SDK level; for example, on SDK 30, supportsSdkVersion(26) is true.
 */
package com.dalronor.util.provider

import android.os.Build

object BuildVersionProviderImpl : BuildVersionProvider {
    override fun sdkVersion(): Int = Build.VERSION.SDK_INT

    override fun supportsSdkVersion(sdkVersion: Int): Boolean {
        return this.sdkVersion() >= sdkVersion
    }
}
