package com.dalronor.smartspaces.data.user

/**
 * The stored user id, as UserIdDataSource reads it.
 */
data class UserId(val value: String)
