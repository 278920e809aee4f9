package com.dalronor.alarms.internal

import org.json.JSONException
import org.json.JSONObject

/**
 * One stored alarm: its [index] (the stable part of its request code), its [id], the time it
 * fires and the data handed to the listener.
 */
data class AlarmData(
    val index: Int,
    val id: String,
    val whenInEpochMillis: Long,
    val data: String
) {

    fun serializeToString(): String = JSONObject()
        .put("index", index)
        .put("id", id)
        .put("when", whenInEpochMillis)
        .put("data", data)
        .toString()

    companion object {
        /** The alarm of a stored string; null when the string is not one. */
        fun from(serialized: String): AlarmData? = try {
            val json = JSONObject(serialized)
            AlarmData(json.getInt("index"), json.getString("id"), json.getLong("when"), json.getString("data"))
        } catch (e: JSONException) {
            null
        }
    }
}
