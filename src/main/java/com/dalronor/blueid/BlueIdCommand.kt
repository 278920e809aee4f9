/*
 * A closed set of two commands, each holding its command string.
 */
package com.dalronor.blueid

sealed class BlueIdCommand(val command: String) {
    object SyncTime : BlueIdCommand("time")
    object Open : BlueIdCommand("tokn")
}
