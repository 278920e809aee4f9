package com.dalronor.smartworkspace.app

import android.app.Application
import com.dalronor.blueid.koin.BlueIdKoinModule
import com.dalronor.core.koin.CoreModule
import com.dalronor.util.koin.UtilsKoinModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module

/**
 * The app's Application: starts the global Koin with the modules of the parts that are in the build.
 */
class SmartWorkspaceApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // A host that creates the Application again in one process (Robolectric does, once a test)
        // gets a fresh graph rather than KoinAppAlreadyStartedException.
        stopKoin()
        startKoin {
            androidContext(this@SmartWorkspaceApp)
            modules(koinModules())
        }
    }

    private fun koinModules(): List<Module> = listOf(
        UtilsKoinModule.module(this),
        CoreModule.module(this)
    ) + BlueIdKoinModule.allModules()
}
