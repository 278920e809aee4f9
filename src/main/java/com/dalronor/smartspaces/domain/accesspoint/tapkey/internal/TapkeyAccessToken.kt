/*
 * Gives the token string its own type, inlined to a plain String where possible.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

@JvmInline value class TapkeyAccessToken(val value: String)
