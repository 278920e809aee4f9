package com.dalronor.core.screen.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The state of the web view screen: loading while a page loads, failed (the empty view with its
 * retry button) when it could not be loaded; retry asks the page to be loaded again.
 */
class WebViewViewModel : ViewModel() {

    private val _loading = MutableLiveData(true)
    val loading: LiveData<Boolean> = _loading

    private val _failed = MutableLiveData(false)
    val failed: LiveData<Boolean> = _failed

    private val _reload = MutableLiveData<Unit>()
    val reload: LiveData<Unit> = _reload

    fun onPageStarted() {
        _loading.value = true
        _failed.value = false
    }

    fun onPageFinished() {
        _loading.value = false
    }

    fun onPageFailed() {
        _loading.value = false
        _failed.value = true
    }

    fun retry() {
        onPageStarted()
        _reload.value = Unit
    }
}
