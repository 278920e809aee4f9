package com.dalronor.smartspaces.apollo.type

import g4.f_2

enum class MobileDeviceOperatingSystemEnum(
  override val rawValue: String
) : f_2 {
  /**
   * Each rawValue repeats its constant name; renaming a constant leaves rawValue unchanged.
   */
  IOS("IOS"),
  ANDROID("ANDROID"),
  UNKNOWN__("UNKNOWN__");

  companion object
}
