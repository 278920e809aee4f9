package com.dalronor.smartspaces.payload

/** Hands out the payload sources (PayloadKoinModule binds the implementation). */
interface PayloadDataSourceFactory {
    fun getOpenPayloadDataSource(): PayloadDataSource
}
