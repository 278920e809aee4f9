package com.dalronor.smartspaces.apollo.type

import g4.f_2

enum class MobileDeviceAesEncryptionModeEnum(
  override val rawValue: String
) : f_2 {
  /**
   * Each rawValue repeats its constant name; renaming a constant leaves rawValue unchanged.
   */
  AES128GCM("AES128GCM"),
  AES192GCM("AES192GCM"),
  AES256GCM("AES256GCM"),
  UNKNOWN__("UNKNOWN__");

  companion object
}
