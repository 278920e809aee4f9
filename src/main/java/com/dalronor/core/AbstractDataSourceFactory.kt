/*
 * Wraps one existing paging data source in a factory whose create() call hands back that same
 * instance.
 */
package com.dalronor.core

import androidx.paging.DataSource

object AbstractDataSourceFactory {

    fun <VALUE> fromDataSource(dataSource: DataSource<String, VALUE>): DataSource.Factory<String, VALUE> =
        object : DataSource.Factory<String, VALUE>() {
            override fun create(): DataSource<String, VALUE> {
                // Returns the instance passed to fromDataSource on every call; no new source is
                // built.
                return dataSource
            }
        }
}
