/*
 * Maps backend units to IotUnits and pairs them with scans. parse drops units of unknown type, and
 * drops actuators of unknown hardware or without a connectable id. It gives each remaining
 * actuator its strongest matching scan. closest and the tap code use the same matches rule, and
 * the companion maps between the backend's type strings and the model's enums.
 */
package com.dalronor.smartspaces.sdk.internal.unit

import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * Turns the backend's units into IotUnits, one per actuator of a known kind, and finds each one's
 * advertisement: the device that advertises the actuator's connectable id as its name.
 */
internal class UnitParser {

    fun parse(units: List<BeUnit>, scans: Collection<BleScan>, threshold: Float): List<IotUnit> =
        units.flatMap { unit ->
            val type = typeOf(unit.unitType) ?: return@flatMap emptyList()
            // One IotUnit per kept actuator, so a unit with two actuators appears twice with the
            // same unit id.
            unit.actuators.mapNotNull { actuator ->
                val hardwareType = hardwareTypeOf(actuator.actuatorType) ?: return@mapNotNull null
                val connectableId = actuator.connectableId ?: return@mapNotNull null
                // When several scans match, the strongest signal wins. With averages of -85 and
                // -70 against a threshold of -75, the -70 scan is chosen and the unit is nearby.
                val scan = scans.filter { matches(it, connectableId) }.maxByOrNull { it.signalAverage }
                // The distance comes from the chosen scan even when its signal is below the
                // threshold; it is null only when no scan matches.
                IotUnit(
                    unit.id, actuator.id, unit.name ?: actuator.name ?: unit.id, connectableId, hardwareType, type,
                    unit.bookable, scan != null && scan.signalAverage >= threshold, scan?.averageDistance
                )
            }
        }

    /** The scan of [unit] with the strongest signal, if it is at least [threshold]. */
    fun closest(units: List<IotUnit>, scans: Collection<BleScan>, threshold: Float): IotUnit? =
        units.mapNotNull { unit -> scans.filter { matches(it, unit.connectableId) }.maxByOrNull { it.signalAverage }?.let { unit to it } }
            .filter { (_, scan) -> scan.signalAverage >= threshold }
            .maxByOrNull { (_, scan) -> scan.signalAverage }
            ?.let { (unit, scan) -> unit.withScan(true, scan.averageDistance) }

    /**
     * A BlueId scan is compared by its own name, any other scan by its device's name. A null name
     * never equals the non-null connectable id.
     */
    fun matches(scan: BleScan, connectableId: String): Boolean =
        ((scan as? BleScan.BlueId)?.name ?: scan.currentScanResult.device.name) == connectableId

    companion object {
        /**
         * Matching ignores case, so "Room" gives DOOR, while null or an unknown string drops the
         * unit.
         */
        fun typeOf(unitType: String?): IotUnit.Type? = when (unitType?.lowercase()) {
            "door", "room" -> IotUnit.Type.DOOR
            "locker", "locker_box" -> IotUnit.Type.LOCKER_BOX
            else -> null
        }

        /**
         * Unlike typeOf, this match is case-sensitive.
         */
        fun hardwareTypeOf(actuatorType: String?): IotUnit.HardwareType? = when (actuatorType) {
            "dalronor_gateway" -> IotUnit.HardwareType.SB_GATEWAY
            "blueid_lock" -> IotUnit.HardwareType.BLUE_ID
            else -> null
        }

        /**
         * Inverse of hardwareTypeOf. The when has no else branch, so a new HardwareType needs a
         * case here before it compiles.
         */
        fun actuatorTypeOf(hardwareType: IotUnit.HardwareType): String = when (hardwareType) {
            IotUnit.HardwareType.SB_GATEWAY -> "dalronor_gateway"
            IotUnit.HardwareType.BLUE_ID -> "blueid_lock"
        }
    }
}
