/*
 * Tells whether scanning is allowed and, if not, how long to wait, with equality, hashing and text
 * written out over both fields.
 */
package com.dalronor.smartspaces.blescanner

public class ScannerRestrictionResult(
    public val allowedToScan: Boolean,
    private val waitingTimeInMillis: Long = 0L,
) {
    /**
     * The wait is forced to zero when scanning is allowed, for example (true, 5000) gives 0 while
     * (false, 5000) gives 5000.
     */
    public fun getWaitingTimeInMillis(): Long = if (allowedToScan) 0L else waitingTimeInMillis

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScannerRestrictionResult) return false

        if (allowedToScan != other.allowedToScan) return false
        // Equality compares the stored wait, not the getter, so (true, 0) and (true, 5000) are
        // unequal although both report 0.
        if (waitingTimeInMillis != other.waitingTimeInMillis) return false

        return true
    }

    public override fun hashCode(): Int {
        var result = if (allowedToScan) 1 else 0
        result = 31 * result + waitingTimeInMillis.hashCode()
        return result
    }

    public override fun toString(): String {
        return "ScannerRestrictionResult(allowedToScan=$allowedToScan, waitingTimeInMillis=$waitingTimeInMillis)"
    }
}
