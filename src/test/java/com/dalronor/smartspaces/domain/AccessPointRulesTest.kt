/*
 * Checks how an access point gets opened and how scans mark it nearby. OpenAccessPointUseCaseImpl
 * and GetAllAccessPointsUseCaseImpl run on the test thread, with Dispatchers.Unconfined inside
 * runBlocking. A local provider claims every access point, records the ids it opens and marks
 * whatever it is given as nearby. Access points come from one builder with a fixed id, the zone
 * below and permissions keyed by weekday and minute-of-day ranges, so each test varies only
 * nearness and permissions. Refusals are told apart by the text of the error's message.
 */
package com.dalronor.smartspaces.domain

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.Nearby
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCaseImpl
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCaseImpl
import com.dalronor.smartspaces.domain.accesspoint.internal.OpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.AccessPermission
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.PermissionRule
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.averager.SignalAverager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Opening an access point: nearby, allowed now by the weekday time windows, deny beats allow; the
 * nearby state that the scans give it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccessPointRulesTest {

    /**
     * The same zone gives both today and every built access point's timezone, so the weekday keys
     * the tests choose match the day in which the access point's rules are judged.
     */
    private val zone = "Europe/Vienna"
    private val today = ZonedDateTime.now(ZoneId.of(zone)).dayOfWeek
    /**
     * A device from Robolectric's Bluetooth adapter, shared by the nearby state and the scan
     * results built below.
     */
    private val device = ApplicationProvider.getApplicationContext<Context>()
        .getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice("00:11:22:33:44:55")

    /** Marks every access point it is given nearby (as the Tapkey provider does for a matching lock) and opens any. */
    private class Provider : TapKeyOpeningProvider() {
        val opened = mutableListOf<String>()
        // Because it claims every access point, the use cases hand each one to this provider.
        override fun isResponsible(accessPoint: AccessPoint) = true
        override suspend fun open(accessPoint: AccessPoint): Result<Unit> = Result.Success(Unit).also { opened += accessPoint.id }
        // Ignores what the scan holds: each access point comes back nearby with the scan's device
        // and averaged distance.
        override fun updateNearbyStatus(bleScan: BleScan.Tapkey, accessPoints: List<InternalAccessPoint>): List<AccessPoint> =
            accessPoints.map { it.copy(nearby = Nearby(bleScan.currentScanResult.device, bleScan.averageDistance)) }
    }

    /**
     * Weekday pairs become a map, so a weekday given twice keeps only its last range.
     */
    private fun permission(id: String, rule: PermissionRule, vararg days: Pair<DayOfWeek, IntRange>) =
        AccessPermission(id, rule, days.toMap())

    /**
     * Nearby with the shared device at -60 when nearby is true, an empty Nearby otherwise; the
     * icon is parsed from its text, which the first test checks.
     */
    private fun accessPoint(nearby: Boolean, vararg permissions: AccessPermission) = InternalAccessPoint(
        id = "ap-1", name = "Main Entrance", iconType = AccessPoint.IconType.from("CYLINDER"),
        nearbyExplorationMap = mapOf(InternalAccessPoint.NearbyExploration.Tapkey::class to InternalAccessPoint.NearbyExploration.Tapkey.from("AQI=")),
        nearby = if (nearby) Nearby(device, -60f) else Nearby(),
        timezone = zone, accessPermissions = permissions.toSet()
    )

    /**
     * The use cases take providers typed over the BleScan and NearbyExploration bases, so the
     * single provider is cast to that list type without a check.
     */
    @Suppress("UNCHECKED_CAST")
    private fun providers(provider: Provider) =
        listOf(provider) as List<OpeningProvider<BleScan, InternalAccessPoint.NearbyExploration>>

    /**
     * Builds a fresh use case for each call; with the default argument the provider, and the ids
     * it records, are dropped afterwards.
     */
    private fun open(accessPoint: AccessPoint, provider: Provider = Provider()) =
        runBlocking { OpenAccessPointUseCaseImpl(providers(provider), Dispatchers.Unconfined).execute(accessPoint) }

    /**
     * A Success result fails the test here through the cast, and so does an error without a
     * message.
     */
    private fun message(result: Result<Unit>) = (result as Result.Error).throwable.message!!

    @Test
    fun opensOnlyWhenNearbyAndAllowedNow() {
        // 0..1439 covers each minute of the day: 23 × 60 + 59 = 1439.
        val allowAllDay = permission("allow", PermissionRule.Allow, today to 0..1439)
        val provider = Provider()
        assertTrue(open(accessPoint(nearby = true, allowAllDay), provider) is Result.Success)
        assertEquals(listOf("ap-1"), provider.opened)
        // The same allowing permission without nearness is refused, so nearness is checked on its
        // own.
        assertTrue(message(open(accessPoint(nearby = false, allowAllDay))).contains("not nearby"))
        assertEquals(AccessPoint.IconType.Cylinder, accessPoint(true).iconType)
        assertEquals(AccessPoint.IconType.AccessHub, AccessPoint.IconType.from("ACCESS_HUB"))
    }

    @Test
    fun weekdayWindowsAndDenyBeatsAllow() {
        // allowed only tomorrow from 07:00: refused now, and the next opening named is tomorrow 07:00
        val tomorrowOnly = accessPoint(true, permission("a", PermissionRule.Allow, today.plus(1) to 420..1140))
        assertTrue(!tomorrowOnly.allowedToOpenNow())
        val next = tomorrowOnly.findNextTimeToOpen()!!
        assertEquals(today.plus(1), next.dayOfWeek)
        assertEquals(LocalTime.of(7, 0), next.toLocalTime())
        assertTrue(message(open(tomorrowOnly)).contains("will be activated at"))
        // an all-day deny today wins over an all-day allow
        val denied = accessPoint(
            true,
            permission("a", PermissionRule.Allow, today to 0..1439),
            permission("d", PermissionRule.Deny, today to 0..1439)
        )
        // Both windows cover the current minute, so only the deny rule can refuse.
        assertTrue(!denied.allowedToOpenNow())
        assertTrue(open(denied) is Result.Error)
        // a timezone the backend sends in display form resolves to nothing, so nothing is allowed
        assertTrue(!accessPoint(true, permission("a", PermissionRule.Allow, today to 0..1439)).copy(timezone = "(GMT+01:00) Vienna").allowedToOpenNow())
    }

    @Test
    fun twoScansOfOneLockGiveTheAccessPointOnce() {
        // Answers one access point that is not nearby; asking for credentials fails the test.
        val repository = object : AccessPointRepository {
            override suspend fun getAccessPoints() = Result.Success(listOf(accessPoint(nearby = false)))
            override suspend fun getTapkeyCredentials() = error("not used")
        }
        fun scan(rssi: Int) = BleScan.Tapkey(SignalAverager.create(200), ScanResult(device, null, rssi, 0L), null, rssi * 35f, rssi.toFloat())
        val scans = object : BleScanRepository {
            // One emission holding two scans of the same device, at -60 and -62.
            override fun bleScans() = flowOf(listOf(scan(-60), scan(-62)))
        }
        val accessPoints = runBlocking {
            GetAllAccessPointsUseCaseImpl(repository, scans, providers(Provider()), Dispatchers.Unconfined).execute(null).first()
        }
        // Both scans mark the same access point nearby, yet it is listed once.
        assertEquals(1, accessPoints.size)
        assertTrue(accessPoints.single().isNearby())
    }
}
