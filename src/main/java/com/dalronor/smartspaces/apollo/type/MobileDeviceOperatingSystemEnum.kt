/*
 * Lists the mobile operating systems a device may report, each tied to its raw GraphQL enum
 * string.
 */
package com.dalronor.smartspaces.apollo.type

import com.apollographql.apollo.api.EnumValue

enum class MobileDeviceOperatingSystemEnum(
  override val rawValue: String
) : EnumValue {
  IOS("IOS"),
  ANDROID("ANDROID"),
  UNKNOWN__("UNKNOWN__");

  companion object
}
