package com.dalronor.smartspaces.domain.blueId.internal

/**
 * Whether the BlueID SDK waits for an opening or is busy with one.
 */
sealed class BlueIdStatus {
    object Waiting : BlueIdStatus()

    sealed class Busy : BlueIdStatus() {
        object Opening : Busy()
        object OpeningAgain : Busy()
        object SettingTime : Busy()
    }
}
