/*
 * Contract for storing, reading and clearing a single user ID.
 */
package com.dalronor.smartspaces.data.user

interface UserIdDataSource {
    fun getUserId(): UserId?

    fun putUserId(userId: String)

    fun clear()
}
