/*
 * Until the first device arrives, the screen shows a header with the navigation name and the
 * mapper's default icon. After that, each successful read from the collection started in init is
 * mapped and published, but only while no change is pending. A change marks its widget id pending
 * and publishes it as loading. It then executes a state change request, and on the handler either
 * applies the changed property locally or shows the error, and publishes again. The title is kept
 * apart from the device name and replaces the header title on every publish.
 */
package com.dalronor.spaces.iotdetails

import android.content.res.Resources
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.Property
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import com.dalronor.spaces.R
import com.dalronor.spaces.iotdetails.mapper.IotDeviceDetailsMapper
import com.dalronor.util.Event
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/**
 * One device's rows, kept up to date from the backend. A change goes through the
 * [IotDeviceController]; its row shows loading until the backend answers, and then the new state,
 * or the old one and the error.
 */
class IotDeviceDetailsViewModel(
    private val deviceId: String,
    name: String,
    private val resources: Resources,
    private val iotDeviceController: IotDeviceController,
    private val iotDeviceDetailsMapper: IotDeviceDetailsMapper,
    private val handler: Handler
) : ViewModel() {

    private val _title = MutableLiveData(name)
    val title: LiveData<String> = _title

    /**
     * Uses the same id, -1, that the mappers here give their header, so DiffUtil takes the loaded
     * header for this same row.
     */
    private val _widgets = MutableLiveData<List<Widget>>(
        listOf(Widget.Header(-1, name, false, false, iotDeviceDetailsMapper.getDefaultDrawableId()))
    )
    val widgets: LiveData<List<Widget>> = _widgets

    private val _error = MutableLiveData<Event<String>>()
    val error: LiveData<Event<String>> = _error

    private var device: IotDevice? = null
    /**
     * Ids of widgets with a change in flight. While any id is pending, reads from the backend are
     * ignored.
     */
    private val pending = mutableSetOf<Long>()
    private var loadFailed = false

    init {
        viewModelScope.launch {
            iotDeviceController.getIotDevices(Sorting.None, IotDeviceFilter(iotDeviceIds = setOf(deviceId))).collect { result ->
                when (result) {
                    is Result.Success -> {
                        loadFailed = false
                        // a change in flight keeps the rows as they are until its answer
                        result.data.firstOrNull()?.takeIf { pending.isEmpty() }?.let {
                            device = it
                            publish()
                        }
                    }
                    is Result.Error -> if (!loadFailed) {
                        loadFailed = true
                        showError(result.throwable)
                    }
                }
            }
        }
    }

    /** The backend has no operation to rename a device: the new name is this screen's title only. */
    fun onDeviceRename(id: Long, name: String) {
        _title.value = name
        publish()
    }

    fun onSwitchChanged(id: Long, property: Property.Binary, isChecked: Boolean) =
        change(id, property, isChecked.toString(), property.copy(value = isChecked))

    fun onNumericValueChanged(id: Long, property: Property.Numeric, value: Double) =
        change(id, property, if (value == value.roundToLong().toDouble()) value.roundToLong().toString() else value.toString(), property.copy(value = value))

    private fun change(id: Long, property: Property, value: String, changed: Property) {
        pending += id
        publish()
        viewModelScope.launch {
            val result = iotDeviceController.execute(StateChangeRequest(deviceId, property.identifier, value))
            handler.post {
                pending -= id
                // On success, every property with the request's identifier is replaced by the
                // changed copy. If no device has loaded yet, device stays null.
                when (result) {
                    is Result.Success -> device = device?.let { device ->
                        device.copy(properties = device.properties.map { if (it.identifier == property.identifier) changed else it })
                    }
                    is Result.Error -> showError(result.throwable)
                }
                publish()
            }
        }
    }

    private fun showError(throwable: Throwable) {
        // The message names the device by its current title and falls back to the throwable's
        // class name when the throwable has no message.
        _error.value = Event(resources.getString(R.string.error_iotdevice, _title.value, throwable.message ?: throwable.javaClass.simpleName))
    }

    private fun publish() {
        // Nothing is published before a device has loaded, so the initial header stays in place.
        val device = device ?: return
        _widgets.value = iotDeviceDetailsMapper.map(device).map { widget ->
            when {
                widget is Widget.Header -> widget.copy(title = _title.value ?: widget.title)
                // Widgets that are not pending pass through unchanged. Pending controls are copied
                // with isLoading set, and a pending Info row stays as it is.
                widget.id !in pending -> widget
                widget is Widget.Switch -> widget.copy(isLoading = true)
                widget is Widget.SeekBar -> widget.copy(isLoading = true)
                widget is Widget.ButtonRow -> widget.copy(isLoading = true)
                else -> widget
            }
        }
    }
}
