/*
 * Every value is resolved once, while the object is constructed, in declaration order. text looks
 * up the system property first and reads the resource only when the property is absent. The typed
 * readers turn each resource back into text, so overrides and resources are parsed the same way. A
 * malformed number override or an unknown tab name therefore fails the construction itself.
 */
package com.dalronor.smartworkspace.app

import android.content.res.Resources
import androidx.annotation.AnyRes
import at.kimba.smartspaces.R
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.Link
import com.dalronor.core.LoginType
import com.dalronor.core.PinConfiguration
import com.dalronor.core.TabType

/**
 * The app's settings, read once from the resources of res/values/build_configuration.xml. Each value
 * can be set for a run or a test by the system property "smartworkspace.<resource name>" (arrays
 * comma-separated), so that the base URL points at the backend's port and each feature can be
 * switched on.
 */
class AppBuildConfiguration(private val resources: Resources) : BuildConfiguration {

    /**
     * getResourceEntryName gives the bare entry name, so R.string.base_url is overridden by the
     * property "smartworkspace.base_url".
     */
    private fun text(@AnyRes id: Int, read: () -> String): String =
        System.getProperty(PROPERTY_PREFIX + resources.getResourceEntryName(id)) ?: read()

    private fun string(id: Int) = text(id) { resources.getString(id) }
    /**
     * Kotlin's toBoolean is true only for "true" in any letter case, so an override such as "yes"
     * or "1" reads as false.
     */
    private fun flag(id: Int) = text(id) { resources.getBoolean(id).toString() }.toBoolean()
    /**
     * A non-numeric override throws NumberFormatException here.
     */
    private fun number(id: Int) = text(id) { resources.getInteger(id).toString() }.toLong()
    /**
     * Entries are joined and split on commas, trimmed, and empty ones are dropped: the override
     * "a, ,b" yields [a, b], an empty override yields an empty list, and an array entry that holds
     * a comma becomes two entries.
     */
    private fun list(id: Int) = text(id) { resources.getStringArray(id).joinToString(",") }
        .split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Each name goes to AppTabType.from, which throws IllegalArgumentException for a name it does
     * not know.
     */
    private fun tabs(id: Int): List<TabType> = list(id).map { AppTabType.from(it) }

    override val baseUrl = string(R.string.base_url)
    override val isDebuggableApp = flag(R.bool.debuggable_app)
    override val isQrCodeAuthenticationEnabled = flag(R.bool.qr_code_authentication_enabled)
    override val isForceBluetoothAndLocationEnabled = flag(R.bool.force_bluetooth_and_location_enabled)
    override val isMagnetoTapEnabled = flag(R.bool.magneto_tap_enabled)
    override val clientId = string(R.string.client_id)
    override val isAccessPointApiEnabled = flag(R.bool.access_point_api_enabled)
    override val versionName = string(R.string.version_name)
    override val sdkVersionName = string(R.string.sdk_version_name)
    override val isDebugBuildType = flag(R.bool.debug_build_type)
    override val pinLength = number(R.integer.pin_length).toInt()
    override val pinConfiguration = PinConfiguration.from(string(R.string.pin_configuration))
    override val loginType = LoginType.from(string(R.string.login_type), string(R.string.app_redirect_scheme))
    override val oAuthUrl = string(R.string.oauth_url)
    override val feedbackEmail = string(R.string.feedback_email)
    override val tabs = tabs(R.array.tabs)
    override val tabsEligibleShowingTopBarIcons = tabs(R.array.tabs_showing_top_bar_icons)
    /**
     * As a set, repeated certificate entries collapse into one.
     */
    override val certificates = list(R.array.certificates).toSet()
    override val link1 = Link(string(R.string.link1_title), string(R.string.link1_url))
    override val link2 = Link(string(R.string.link2_title), string(R.string.link2_url))
    override val link3 = Link(string(R.string.link3_title), string(R.string.link3_url))
    override val testUser = string(R.string.test_user)
    override val testPassword = string(R.string.test_password)
    override val testToken = string(R.string.test_token)
    override val alarmNotificationThresholdInMillis = number(R.integer.alarm_notification_threshold_millis)
    override val hasAlarmFeatureEnabled = flag(R.bool.alarm_feature_enabled)
    override val crashOnErrorLog = flag(R.bool.crash_on_error_log)

    companion object {
        const val PROPERTY_PREFIX = "smartworkspace."
    }
}
