/*
 * Carries a backend error's message, title, detail and HTTP status code.
 */
package com.dalronor.smartspaces.exception

public class BackendException internal constructor(
    message: String,
    private val title: String,
    public val detail: String,
    public val httpStatusCode: Int,
) : SmartSpacesSdkException(message)
