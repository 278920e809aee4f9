/*
 * Hands both directions of object storage to one Gson instance, reached only through create.
 */
package com.dalronor.encryptor.serializer.gson

import com.dalronor.encryptor.Encryptor
import com.google.gson.Gson

/**
 * Stores objects as their Gson JSON.
 */
class GsonSerializer private constructor(private val gson: Gson) : Encryptor.ObjectSerializer {

    override fun <T> toObject(value: String, klazz: Class<T>): T = gson.fromJson(value, klazz)

    /**
     * Passing klazz makes Gson serialize by the declared type, not by the runtime class of t.
     */
    override fun <T> fromObject(t: T, klazz: Class<T>): String = gson.toJson(t, klazz)

    companion object {
        fun create(gson: Gson): Encryptor.ObjectSerializer = GsonSerializer(gson)
    }
}
