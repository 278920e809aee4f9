/*
 * Maps GraphQL booking-state strings to enum cases; safeValueOf matches rawValue exactly and
 * case-sensitively, and returns UNKNOWN__ for any unmatched string instead of throwing.
 */
package com.dalronor.smartspaces.apollo.type

import com.apollographql.apollo.api.EnumValue

enum class UnitBookingStateEnum(
  override val rawValue: String
) : EnumValue {
  PLANNED("PLANNED"),
  ONGOING("ONGOING"),
  CANCELLED("CANCELLED"),
  FINISHED("FINISHED"),
  ENDED("ENDED"),
  /**
   * A state that this client does not know yet.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): UnitBookingStateEnum =
      values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
