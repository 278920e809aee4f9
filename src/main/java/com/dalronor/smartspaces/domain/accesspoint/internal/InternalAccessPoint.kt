/*
 * Decides when an access point may be opened, using weekly allow and deny permissions checked in
 * the point's own time zone. It also carries the identifiers and credentials for the lock. Each
 * time check turns a moment into a day of week plus minutes since local midnight, then looks those
 * up in each permission's per-day minute ranges. eligibleToOpen is the single yes/no test:
 * allowedToOpenNow applies it to the current moment, and findNextTimeToOpen proposes allow-range
 * start times and keeps the first one that test accepts. If the timezone does not parse, nothing
 * is allowed and no next time is found.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.smartspaces.domain.Base64
import com.dalronor.smartspaces.domain.Encrypted
import com.dalronor.smartspaces.domain.Hex
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.Nearby
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.AccessPermission
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.PermissionRule
import kotlin.reflect.KClass
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

data class InternalAccessPoint(
    override val id: String,
    override val name: String,
    override val iconType: AccessPoint.IconType,
    val nearbyExplorationMap: Map<KClass<out NearbyExploration>, NearbyExploration> = mapOf(),
    private val communicationChannelMap: Map<KClass<Any>, Any> = mapOf(),
    override val nearby: Nearby = Nearby(),
    private val timezone: String?,
    private val accessPermissions: Set<AccessPermission>,

    ) : AccessPoint {

    // null when the timezone is missing or not a valid zone id
    private val zoneId: ZoneId? = try {
        ZoneId.of(timezone)
    } catch (e: Exception) {
        null
    }

    override fun allowedToOpenNow(): Boolean {
        val zoneId = zoneId ?: return false
        return eligibleToOpen(ZonedDateTime.now(zoneId))
    }


    /**
     * Looks ahead one week. Today is searched from the current moment, and each of the next six
     * days from its local midnight. Returns null when the zone is unknown or no accepted start
     * appears in that window.
     */
    fun findNextTimeToOpen(): ZonedDateTime? {

        val zoneId = zoneId ?: return null
        val now = ZonedDateTime.now(zoneId)

        for (day in 0..6) {
            val zonedDateTime = if (day == 0) {
                now
            } else {
                now.plusDays(day.toLong()).toLocalDate().atStartOfDay(zoneId)
            }
            val nextTimeToOpen = findNextTimeToOpen(zonedDateTime)
            if (nextTimeToOpen != null) {
                return nextTimeToOpen
            }
        }
        return null
    }

    /**
     * Returns the earliest allow-range start on this day that is at or after the given time and
     * not blocked by a deny rule. A range already in progress at the given time is not a
     * candidate.
     */
    private fun findNextTimeToOpen(zonedDateTime: ZonedDateTime): ZonedDateTime? {

        val zoneId = zoneId ?: return null

        val dayOfWeek = getDayOfWeek(zonedDateTime)
        val durationToStartOfDay = getDurationToStartOfDay(zoneId, zonedDateTime).toMinutes()

        val allowMatches = accessPermissions
            .filter {
                it.permissionRule is PermissionRule.Allow
            }.filter {
                it.timeRanges.containsKey(dayOfWeek)
            }.filter {
                // Keeps only allow ranges whose first minute is not before the given time's minute
                // of the day; sorting makes the earliest one win.
                it.timeRanges[dayOfWeek]!!.first >= durationToStartOfDay
            }.sortedBy {
                it.timeRanges[dayOfWeek]!!.first
            }


        for (matching in allowMatches) {
            // Shifts the given time forward to the range start by the gap in minutes of day. For
            // example, at 09:30 (minute 570), a range starting at minute 600 gives 09:30 plus 600
            // minus 570, which is 10:00.
            var triggeredTime =
                zonedDateTime.plusMinutes(matching.timeRanges[dayOfWeek]!!.first.toLong()).minusMinutes(durationToStartOfDay)
            if (eligibleToOpen(triggeredTime)) {
                return triggeredTime
            }
        }

        return null
    }

    /**
     * True only when no deny range for this weekday covers the minute and at least one allow range
     * does. A weekday with no matching ranges is refused.
     */
    private fun eligibleToOpen(zonedDateTime: ZonedDateTime): Boolean {

        val zoneId = zoneId ?: return false

        val durationToStartOfDay = getDurationToStartOfDay(zoneId, zonedDateTime).toMinutes()
        val dayOfWeek = getDayOfWeek(zonedDateTime)

        // deny rules take precedence over allow rules
        val isDeniedAtTime = accessPermissions
            .filter {
                it.permissionRule is PermissionRule.Deny
            }.any {
                it.timeRanges[dayOfWeek]?.contains(durationToStartOfDay) ?: false
            }

        return when {
            isDeniedAtTime -> false
            else -> accessPermissions
                .filter {
                    it.permissionRule is PermissionRule.Allow
                }.any {
                    it.timeRanges[dayOfWeek]?.contains(durationToStartOfDay) ?: false
                }
        }
    }

    private fun getDayOfWeek(zonedDateTime: ZonedDateTime) = zonedDateTime.toLocalDate().dayOfWeek

    /**
     * The minutes since local midnight from this duration are the key compared against every
     * permission's time ranges.
     */
    private fun getDurationToStartOfDay(
        zoneId: ZoneId,
        zonedDateTime: ZonedDateTime
    ): Duration {
        val startOfDay = zonedDateTime.toLocalDate().atStartOfDay(zoneId)
        return Duration.between(startOfDay, zonedDateTime)
    }

    /**
     * Prints only the identity and display fields; the timezone, permissions and lookup maps are
     * left out.
     */
    override fun toString(): String {
        return "InternalAccessPoint {id = $id, name = $name, iconType = $iconType, nearby = $nearby}"
    }

    sealed class NearbyExploration {
        data class Tapkey(private val physicalLockId: Base64) : NearbyExploration() {

            companion object {

                fun from(base64EncodedString: String) = Tapkey(physicalLockId = Base64(base64EncodedString))

                /**
                 * Writes each byte as two lowercase hex digits, read as unsigned so that -1
                 * becomes ff; for example, the bytes 0x0A and 0xFF give 0aff.
                 */
                @OptIn(ExperimentalUnsignedTypes::class)
                fun toHex(byteArray: ByteArray): Hex =
                    Hex(byteArray.asUByteArray().joinToString(separator = "") { it.toString(16).padStart(2, '0') })
            }

            /**
             * Decoded from Base64 and converted to hex once, on first access.
             */
            val physicalLockIdHex: Hex by lazy { toHex(physicalLockId.decode()) }
        }
    }

    sealed class Credentials {
        data class Tapkey(val accessToken: Encrypted, val iv: Encrypted, val key: Encrypted) : Credentials()
    }
}
