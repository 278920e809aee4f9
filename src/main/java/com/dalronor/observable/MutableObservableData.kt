package com.dalronor.observable

/**
 * An [ObservableData] whose value anyone may set; [onSetValue] sees each value that is set.
 */
open class MutableObservableData<T> : ObservableData<T>() {

    override var value: T?
        get() = super.value
        set(newValue) {
            dispatch(newValue)
            @Suppress("UNCHECKED_CAST")
            onSetValue(newValue as T)
        }

    protected open fun onSetValue(t: T) = Unit
}
