/*
 * Lists the AES-GCM key sizes a mobile device encryption mode can take, each tied to its raw
 * GraphQL string.
 */
package com.dalronor.smartspaces.apollo.type

import com.apollographql.apollo.api.EnumValue

enum class MobileDeviceAesEncryptionModeEnum(
  override val rawValue: String
) : EnumValue {
  AES128GCM("AES128GCM"),
  AES192GCM("AES192GCM"),
  AES256GCM("AES256GCM"),
  UNKNOWN__("UNKNOWN__");

  companion object
}
