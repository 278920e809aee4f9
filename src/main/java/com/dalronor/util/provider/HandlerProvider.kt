package com.dalronor.util.provider

import android.os.Handler

interface HandlerProvider {
    fun createHandler(): Handler
}
