package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/** Body of POST /oauth/token?type=login. */
data class LoginData(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("client_id") val clientId: String
)

/** Body of POST /oauth/token?type=token: an external (pre-shared) token. */
data class ExternalToken(
    @SerializedName("token") val token: String,
    @SerializedName("client_id") val clientId: String
)

/** Body of POST /oauth/token?type=exchange. */
data class RefreshToken(
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("client_id") val clientId: String
)

/** Body of PUT users/me/change_password. */
data class ChangeUserPassword(
    @SerializedName("current-password") val current: String,
    @SerializedName("new-password") val new: String
)
