package com.dalronor.smartspaces.backend.transport

import com.dalronor.smartspaces.exception.BackendException
import com.google.gson.JsonParser

/**
 * Turns an unsuccessful reply into the SDK's BackendException, with the title and detail of the
 * first JSON:API error when the body has one.
 */
class ResponseErrorHandler {

    fun toException(response: retrofit2.Response<*>): Exception {
        val code = response.code()
        val error = try {
            response.errorBody()?.string()?.let { body ->
                JsonParser.parseString(body).asJsonObject.getAsJsonArray("errors")?.firstOrNull()?.asJsonObject
            }
        } catch (e: Exception) {
            null
        }
        fun field(name: String) = error?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        val detail = field("detail") ?: response.message()
        return BackendException("http error code: $code: $detail", field("title") ?: "", detail, code)
    }
}
