/*
 * Maps a nullable Response's data while keeping its status, progress and exception; a null
 * receiver stays null.
 */
package com.dalronor.response

inline fun <I, O, P> Response<I, P>?.map(mapper: (I?) -> O): Response<O, P>? =
    this?.let { Response(status, mapper(data), progress, exception) }
