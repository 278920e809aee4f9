/*
 * Exception type for OAuth login errors that keeps the underlying cause.
 */
package com.dalronor.smartspaces.backend

class OAuthLoginError(message: String, cause: Throwable) : Exception(message, cause)
