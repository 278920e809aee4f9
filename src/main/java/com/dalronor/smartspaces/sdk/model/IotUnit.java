/*
 * Immutable value for one actuator: its fixed description from the unit, plus the nearby flag and
 * distance of the latest scan. The key id joins unitId and actuatorId. withScan copies the
 * description with new scan values through the same constructor, so id is rebuilt the same way.
 * Equality and hashCode cover every field, scan values included, so the same actuator seen in two
 * scans with different results is unequal.
 */
package com.dalronor.smartspaces.sdk.model;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * One openable actuator of a unit (a gateway door or a lock), with its distance from the last BLE
 * scans. Written in Java so that Kotlin reads {@code isNearby} both as a property and as
 * {@code isNearby()}.
 */
public final class IotUnit implements Openable {

    public enum HardwareType { SB_GATEWAY, BLUE_ID }

    public enum Type { DOOR, LOCKER_BOX }

    private final String id;
    private final String unitId;
    private final String actuatorId;
    private final String displayName;
    private final String connectableId;
    private final HardwareType hardwareType;
    private final Type type;
    private final boolean bookable;
    private final boolean nearby;
    /** The scan's averaged distance measure (larger is nearer); null without a scan. */
    private final Float distance;

    public IotUnit(@NonNull String unitId, @NonNull String actuatorId, @NonNull String displayName,
                   @NonNull String connectableId, @NonNull HardwareType hardwareType, @NonNull Type type,
                   boolean bookable, boolean nearby, Float distance) {
        // For unit "u1" and actuator "a2" the id is "u1:a2"; equals and hashCode compare this id
        // rather than the two parts.
        this.id = unitId + ":" + actuatorId;
        this.unitId = unitId;
        this.actuatorId = actuatorId;
        this.displayName = displayName;
        this.connectableId = connectableId;
        this.hardwareType = hardwareType;
        this.type = type;
        this.bookable = bookable;
        this.nearby = nearby;
        this.distance = distance;
    }

    @NonNull public String getId() { return id; }

    @NonNull @Override public String getUnitId() { return unitId; }

    @NonNull public String getActuatorId() { return actuatorId; }

    @NonNull public String getDisplayName() { return displayName; }

    @NonNull public String getConnectableId() { return connectableId; }

    @NonNull public HardwareType getHardwareType() { return hardwareType; }

    @NonNull public Type getType() { return type; }

    public boolean isBookable() { return bookable; }

    public boolean isNearby() { return nearby; }

    public Float getDistance() { return distance; }

    /** The same unit seen in another scan. */
    @NonNull
    public IotUnit withScan(boolean nearby, Float distance) {
        // Only the scan values change; every other field is passed through unchanged.
        return new IotUnit(unitId, actuatorId, displayName, connectableId, hardwareType, type, bookable, nearby, distance);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IotUnit)) return false;
        IotUnit other = (IotUnit) o;
        // distance goes through Objects.equals because it is null without a scan; as with
        // Float.equals, two NaN distances count as equal.
        return nearby == other.nearby && bookable == other.bookable && id.equals(other.id)
                && displayName.equals(other.displayName) && connectableId.equals(other.connectableId)
                && hardwareType == other.hardwareType && type == other.type && Objects.equals(distance, other.distance);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal units give equal hashes.
        return Objects.hash(id, displayName, connectableId, hardwareType, type, bookable, nearby, distance);
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out distance, bookable and connectableId, so unequal units can print alike.
        return "IotUnit(" + id + ", " + displayName + ", " + hardwareType + ", " + type + ", nearby=" + nearby + ")";
    }
}
