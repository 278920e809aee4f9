/*
 * Holds one access permission: an id, an allow or deny rule, and an IntRange per weekday. Sets and
 * maps keep only one entry per id.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal.permission

import org.threeten.bp.DayOfWeek

class AccessPermission(
    val id: String,
    internal val permissionRule: PermissionRule,
    internal val timeRanges: Map<DayOfWeek, IntRange>
) {
    // Two permissions are equal when their ids match, whatever their rule and time ranges.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AccessPermission

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes only the id so that it agrees with equals.
        return id.hashCode()
    }

    override fun toString(): String {
        return "AccessPermission(id=$id, permissionRule=$permissionRule, timeRanges=$timeRanges)"
    }
}
