package com.dalronor.smartspaces.apollo.type

import g4.k_2
import i4.f_2
import i4.g_2

class IotDeviceStateInput(
  val action: String,
  val `value`: String
) : k_2 {
  /**
   * Both fields are always written, action first, then value; neither is nullable, so no null is
   * ever sent.
   */
  override fun marshaller(): f_2 = object : f_2 {
    override fun marshal(writer: g_2) {
      writer.d("action", action)
      writer.d("value", value)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IotDeviceStateInput) return false

    if (action != other.action) return false
    if (value != other.value) return false

    return true
  }

  /**
   * Combines exactly the fields compared in equals.
   */
  override fun hashCode(): Int {
    var result = action.hashCode()
    result = 31 * result + value.hashCode()
    return result
  }

  override fun toString() = "IotDeviceStateInput(action=$action, value=$value)"
}
