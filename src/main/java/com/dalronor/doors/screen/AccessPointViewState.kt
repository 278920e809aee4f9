/*
 * Models a tile's lifecycle as idle, then opening, then a Success or Error result, each one a
 * singleton object.
 */
package com.dalronor.doors.screen

sealed class AccessPointViewState {
    object Default : AccessPointViewState()
    object Opening : AccessPointViewState()
    sealed class Result : AccessPointViewState() {
        object Success : Result()
        object Error : Result()
    }
}
