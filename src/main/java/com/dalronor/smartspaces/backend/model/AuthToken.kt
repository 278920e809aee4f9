/*
 * Holds an OAuth token reply and can rebuild one from a redirect URI, reporting every parse
 * failure as Result.Error instead of throwing.
 */
package com.dalronor.smartspaces.backend.model

import com.dalronor.response.Result
import com.google.gson.annotations.SerializedName
import java.net.URI
import java.net.URLDecoder

/**
 * The OAuth token reply of /oauth/token (and of the OAuth redirect), Gson-stored under "auth_token".
 * createdAt and expiresIn are in seconds.
 */
data class AuthToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("created_at") val createdAt: Long
) {
    /**
     * Compares whole seconds: with createdAt 1000 and expiresIn 3600, nowMillis 4_599_999 gives
     * 4599 (valid) and 4_600_000 gives 4600 (expired).
     */
    fun isExpired(nowMillis: Long = System.currentTimeMillis()): Boolean =
        nowMillis / 1000 >= createdAt + expiresIn

    companion object {
        /**
         * Reads the token from the query or fragment parameters of the OAuth redirect.
         */
        fun from(redirectedUri: String): Result<AuthToken> = try {
            val uri = URI(redirectedUri)
            // Query parameters come before fragment ones, so associate keeps the fragment value
            // for a name in both; the value is everything after the first '=', and only values are
            // URL-decoded.
            val params = listOfNotNull(uri.rawQuery, uri.rawFragment).flatMap { it.split("&") }
                .filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            // A missing required name throws here and ends as Result.Error below.
            fun param(name: String) = params[name] ?: throw IllegalArgumentException("$name missing in redirect")
            // A missing created_at falls back to the current time in seconds, so expiry then
            // counts from parsing.
            Result.Success(
                AuthToken(
                    accessToken = param("access_token"),
                    tokenType = params["token_type"],
                    expiresIn = param("expires_in").toLong(),
                    refreshToken = param("refresh_token"),
                    createdAt = params["created_at"]?.toLong() ?: (System.currentTimeMillis() / 1000)
                )
            )
        } catch (e: Exception) {
            // Also catches URISyntaxException for a malformed URI and NumberFormatException for
            // non-numeric numbers.
            Result.Error(e)
        }
    }
}
