/*
 * Supplies build-specific settings through one interface: server and OAuth URLs, login and PIN
 * behaviour, tab lists, certificates, feature switches, test credentials and alarm timing. Values
 * use this package's LoginType, PinConfiguration, TabType and Link types.
 */
package com.dalronor.core

interface BuildConfiguration {

    val baseUrl: String

    val isDebuggableApp: Boolean

    val isQrCodeAuthenticationEnabled: Boolean

    val isForceBluetoothAndLocationEnabled: Boolean

    val isMagnetoTapEnabled: Boolean

    @get:SuppressWarnings("PublicApiNaming")
    val clientId: String

    val isAccessPointApiEnabled: Boolean

    val versionName: String

    val sdkVersionName: String

    @get:SuppressWarnings("BooleanPropertyNaming")
    val isDebugBuildType: Boolean

    val pinLength: Int

    val pinConfiguration: PinConfiguration

    val loginType: LoginType

    val oAuthUrl: String

    val feedbackEmail: String

    val tabs: List<TabType>

    val tabsEligibleShowingTopBarIcons: List<TabType>

    val certificates: Set<String>

    val link1: Link

    val link2: Link

    val link3: Link

    val testUser: String

    val testPassword: String

    val testToken: String

    val alarmNotificationThresholdInMillis: Long

    val hasAlarmFeatureEnabled: Boolean

    val crashOnErrorLog: Boolean
}
