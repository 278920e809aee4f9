package com.dalronor.smartspaces.backend.transport

import com.dalronor.observable.MediatorObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import jsonapi.ApiResource
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/** The primary data of each JSON:API document, with status, progress and exception kept. */
fun <T> ObservableData<Response<ApiResource<T>, Void>?>.unpackJsonApi(): ObservableData<Response<T, Void>> {
    val source = this
    return MediatorObservableData<Response<T, Void>>().apply {
        addSource(source) { r -> if (r != null) value = Response(r.status, r.data?.data, r.progress, r.exception) }
    }
}

/**
 * Reads ApiResource<T> replies: each resource of "data" becomes one JSON object of its id, type and
 * attributes (keys as sent), which Gson then reads into T, a model or a list of models.
 */
class JsonApiConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (getRawType(type) != ApiResource::class.java || type !is ParameterizedType) return null
        val dataType = getParameterUpperBound(0, type)
        return Converter<ResponseBody, ApiResource<Any>> { body ->
            val data = body.use { JsonParser.parseString(it.string()) }.asJsonObject.get("data")
            ApiResource(if (data == null || data.isJsonNull) null else gson.fromJson<Any>(flatten(data), dataType))
        }
    }

    private fun flatten(data: JsonElement): JsonElement = when {
        data.isJsonArray -> JsonArray().apply { data.asJsonArray.forEach { add(flatten(it)) } }
        data.isJsonObject -> JsonObject().apply {
            val resource = data.asJsonObject
            resource.getAsJsonObject("attributes")?.entrySet()?.forEach { (key, value) -> add(key, value) }
            resource.get("id")?.let { add("id", it) }
            resource.get("type")?.let { add("type", it) }
        }
        else -> data
    }
}
