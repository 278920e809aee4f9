/*
 * A user reduced to its id, which GetScheduleUseCaseImpl passes on.
 */
package com.dalronor.smartspaces.domain.user.internal

data class User(val id: String)
