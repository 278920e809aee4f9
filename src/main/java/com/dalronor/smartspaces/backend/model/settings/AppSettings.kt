/*
 * Gson model for the user's module settings; extractSettings returns null when the users/me
 * resource has no data or its settings are missing.
 */
package com.dalronor.smartspaces.backend.model.settings

import com.dalronor.smartspaces.backend.model.User
import com.google.gson.annotations.SerializedName
import jsonapi.ApiResource

/** The user's settings (users/me "settings"); Gson-stored under "settings". */
data class AppSettings(
    @SerializedName("modules") val modules: Modules? = null
) {
    data class Modules(
        @SerializedName("blueid") val blueid: BlueIdSettings? = null
    )

    companion object {
        fun extractSettings(user: ApiResource<User>): AppSettings? = user.data?.settings
    }
}
