/*
 * Keeps the user ID as a plain string under one fixed key. A read wraps the string in UserId, and
 * a missing entry gives null. clear() removes the key, so later reads return null.
 */
package com.dalronor.smartspaces.data.user

import com.dalronor.smartspaces.data.SharedPreferenceDataSource

internal class SharedPreferenceUserIdDataSource(
    private val sharedPreferenceDataSource: SharedPreferenceDataSource
) :
    UserIdDataSource {

    override fun getUserId(): UserId? {
        val userIdString = sharedPreferenceDataSource.getString(KEY_USER_ID)
        return if (userIdString == null) {
            null
        } else {
            UserId(userIdString)
        }
    }

    /**
     * Accepts a raw String here, whereas getUserId returns the wrapped UserId type.
     */
    override fun putUserId(userId: String) {
        sharedPreferenceDataSource.putString(KEY_USER_ID, userId)
    }

    override fun clear() {
        sharedPreferenceDataSource.remove(KEY_USER_ID)
    }

    companion object {
        private const val KEY_USER_ID = "key_userid"
    }
}
