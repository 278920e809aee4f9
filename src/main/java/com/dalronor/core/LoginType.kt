/*
 * Parses the configured login mode string into a fixed set of LoginType objects, rejecting unknown
 * strings.
 */
package com.dalronor.core

sealed class LoginType {

    object Internal : LoginType()

    sealed class External : LoginType() {
        /**
         * Token and OAuth are nested in External but extend LoginType directly, so they are not
         * instances of External.
         */
        object Token : LoginType()
        object OAuth : LoginType()
    }

    companion object {
        fun from(loginType: String, redirectScheme: String): LoginType = when (loginType) {
            "internal" -> Internal
            "external_token" -> External.Token
            "external_oauth" -> {
                // Only OAuth needs a redirect scheme; the other types ignore it.
                if (redirectScheme.isBlank()) throw IllegalArgumentException("app redirect scheme must not be blank for OAuth login")
                External.OAuth
            }
            else -> throw IllegalArgumentException("unkown type of login: $loginType")
        }
    }
}
