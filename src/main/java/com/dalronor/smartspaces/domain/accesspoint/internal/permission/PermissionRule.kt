/*
 * Models a rule as one of two singletons. of matches the text in any letter case and throws
 * IllegalArgumentException on anything else.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal.permission

sealed class PermissionRule {
    object Allow : PermissionRule()
    object Deny : PermissionRule()

    companion object {
        fun of(value: String) = when (value.lowercase()) {
            "allow" -> Allow
            "deny" -> Deny
            else -> throw IllegalArgumentException("unknown rule: $value")
        }
    }
}
