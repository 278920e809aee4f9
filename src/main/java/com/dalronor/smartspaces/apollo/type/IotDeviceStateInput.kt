/*
 * Carries an action and value pair as a GraphQL input object. Its marshaller writes both as string
 * fields, and equality and hashing compare both fields.
 */
package com.dalronor.smartspaces.apollo.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

class IotDeviceStateInput(
  val action: String,
  val `value`: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      writer.writeString("action", action)
      writer.writeString("value", value)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IotDeviceStateInput) return false

    if (action != other.action) return false
    if (value != other.value) return false

    return true
  }

  override fun hashCode(): Int {
    var result = action.hashCode()
    // Combines both field hashes so that objects equal under equals also hash alike.
    result = 31 * result + value.hashCode()
    return result
  }

  override fun toString() = "IotDeviceStateInput(action=$action, value=$value)"
}
