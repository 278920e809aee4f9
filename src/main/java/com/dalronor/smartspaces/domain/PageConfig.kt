/*
 * Holds optional paging settings, a page size and a key, both nullable.
 */
package com.dalronor.smartspaces.domain

data class PageConfig(
    val itemsPerPage: Int?,
    val key: String?
)
