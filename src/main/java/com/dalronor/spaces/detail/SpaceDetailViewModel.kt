/*
 * A collection started in init asks for the devices whose unit id is this space and republishes
 * the list on every success. In a run of errors, only the first message is shown, until a success
 * resets the flag. A quick action marks its row pending, runs the state change in the view model
 * scope and posts the outcome to the handler. There it updates the local copy of the device or
 * reports the error, and then republishes. publish turns the current devices and the pending set
 * into the widget list.
 */
package com.dalronor.spaces.detail

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.Property
import com.dalronor.util.Event
import kotlinx.coroutines.launch

/**
 * The devices of one space, kept up to date from the backend, with their quick actions; a device's
 * row leads to its details.
 */
class SpaceDetailViewModel(
    private val spaceIdentifier: String,
    spaceName: String,
    private val iotDeviceController: IotDeviceController,
    private val rowWidgetFactory: RowWidgetFactory,
    private val miniIconWidgetFactory: MiniIconWidgetFactory,
    private val handler: Handler
) : ViewModel() {

    val title: LiveData<String> = MutableLiveData(spaceName)

    private val _widgets = MutableLiveData<List<SpaceDetailWidget>>()
    val widgets: LiveData<List<SpaceDetailWidget>> = _widgets

    private val _error = MutableLiveData<Event<String>>()
    val error: LiveData<Event<String>> = _error

    private val _navigate = MutableLiveData<Event<NavDirections>>()
    val navigate: LiveData<Event<NavDirections>> = _navigate

    private var devices = emptyList<IotDevice>()
    /**
     * Ids of rows whose quick action is still running. Rows in this set are published as loading.
     */
    private val pending = mutableSetOf<String>()
    private var loadFailed = false

    init {
        viewModelScope.launch {
            iotDeviceController.getIotDevices(Sorting.None, IotDeviceFilter(unitIds = setOf(spaceIdentifier))).collect { result ->
                when (result) {
                    is Result.Success -> {
                        loadFailed = false
                        devices = result.data
                        publish()
                    }
                    is Result.Error -> if (!loadFailed) {
                        loadFailed = true
                        _error.value = Event(result.throwable.message ?: result.throwable.javaClass.simpleName)
                    }
                }
            }
        }
    }

    fun onRowClicked(row: SpaceDetailWidget.Row) {
        _navigate.value = Event(SpaceDetailFragmentDirections.toIotDeviceDetailsFragment(row.id, row.name, row.identifier))
    }

    fun onQuickAction(row: SpaceDetailWidget.Row) {
        val quickAction = row.quickAction ?: return
        // add returns false when the id is already pending, so a second tap while the first action
        // runs does nothing.
        if (!pending.add(row.id)) return
        publish()
        viewModelScope.launch {
            val result = iotDeviceController.execute(quickAction.request)
            handler.post {
                pending -= row.id
                when (result) {
                    // shown as set until the next read from the backend
                    is Result.Success -> devices = devices.map { device ->
                        if (device.id != row.id) device else device.copy(properties = device.properties.map {
                            // toBoolean gives true only for "true" in any case, so any other
                            // request value sets the property to false.
                            if (it is Property.Binary && it.identifier == quickAction.request.action) it.copy(value = quickAction.request.value.toBoolean()) else it
                        })
                    }
                    is Result.Error -> _error.value = Event(result.throwable.message ?: result.throwable.javaClass.simpleName)
                }
                publish()
            }
        }
    }

    /**
     * The mini-icon widget always comes first, even with no devices, so every published list has
     * at least one entry.
     */
    private fun publish() {
        _widgets.value = listOf<SpaceDetailWidget>(miniIconWidgetFactory.create(devices)) +
            devices.map { rowWidgetFactory.create(it, it.id in pending) }
    }
}
