/*
 * Turns GetUserQuery data into a domain User holding the viewer id, or null when there is no
 * viewer.
 */
package com.dalronor.smartspaces.backend.user

import com.dalronor.smartspaces.apollo.user.GetUserQuery
import com.dalronor.smartspaces.domain.user.internal.User

object UserMapper {

    fun toUser(data: GetUserQuery.Data) = data.viewer?.let {
        User(id = it.id)
    }
}
