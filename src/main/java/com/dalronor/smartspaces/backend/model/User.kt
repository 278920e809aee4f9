package com.dalronor.smartspaces.backend.model

import com.dalronor.smartspaces.backend.model.settings.AppSettings
import com.google.gson.annotations.SerializedName

/** The JSON:API "users" resource of users/me; Gson-stored under "api_me". */
data class User(
    @SerializedName("id") val id: String,
    @SerializedName("username") val username: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("full-name") val fullName: String? = null,
    @SerializedName("settings") val settings: AppSettings? = null
)
