/*
 * Loads the device token once at creation and exposes it as read-only LiveData for the debug
 * screen.
 */
package com.dalronor.debug

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.core.firebase.FirebaseRepository
import kotlinx.coroutines.launch

class DebugViewModel(
    private val firebaseRepository: FirebaseRepository
) : ViewModel() {

    private val _firebaseDeviceToken = MutableLiveData<String>()
    public val firebaseDeviceToken: LiveData<String> = _firebaseDeviceToken

    init {
        viewModelScope.launch {
            // Shows "unknown" when the result's dataOrNull is null, so the field is never left
            // empty.
            _firebaseDeviceToken.value = firebaseRepository.getDeviceToken().dataOrNull ?: "unknown"
        }
    }
}
