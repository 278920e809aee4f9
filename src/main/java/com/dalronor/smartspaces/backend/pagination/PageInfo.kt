package com.dalronor.smartspaces.backend.pagination

/**
 * Cursor-based pagination info.
 *
 * @param endCursor last position to be able to continue retrieving pages.
 * @param hasNextPage true if there are more items to be retrieved.
 */
data class PageInfo(
    val endCursor: String?,
    val hasNextPage: Boolean
)
