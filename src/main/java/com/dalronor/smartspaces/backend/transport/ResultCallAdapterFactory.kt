/*
 * Tells Retrofit to use ResultCallAdapter for methods whose return type is Call<Result<T>>, which
 * is how suspend methods returning Result appear. For any other raw type it returns null, so
 * Retrofit tries its other adapters. It stops with an error when Call or Result has no type
 * argument.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.response.Result
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ResultCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? = when {
        Call::class.java != getRawType(returnType) ->
            null
        returnType !is ParameterizedType ->
            error("return type must be parameterized as Call<Result<<T>> or Call<Result<out T>>")
        else -> {
            // Taking the upper bound lets Call<Result<out T>> match as well as Call<Result<T>>.
            val responseType = getParameterUpperBound(0, returnType)
            when {
                Result::class.java != getRawType(responseType) -> null
                responseType !is ParameterizedType ->
                    error("Response must be parameterized as Result<Foo> or Result<out Foo>")
                else -> ResultCallAdapter<Any>(getParameterUpperBound(0, responseType))
            }
        }
    }
}
