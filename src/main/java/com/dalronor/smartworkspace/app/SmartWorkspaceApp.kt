package com.dalronor.smartworkspace.app

import android.app.Application
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.booking.koin.BookingModule
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.koin.CoreModule
import com.dalronor.debug.koin.DebugModule
import com.dalronor.qrcode.koin.QrCodeModule
import com.dalronor.doors.koin.DoorsKoinModule
import com.dalronor.locker.koin.LockerKoinModule
import com.dalronor.smartspaces.sdk.DalronorSdkWorkerFactory
import com.dalronor.smartworkspace.app.dependencies.AppKoinModule
import com.dalronor.smartworkspace.app.utils.ThrowExceptionTree
import com.dalronor.smartworkspace.app.worker.AppWorkerFactory
import com.dalronor.spaces.koin.SpacesKoinModule
import com.dalronor.util.koin.UtilsKoinModule
import com.google.firebase.FirebaseApp
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import timber.log.Timber

/**
 * The app's Application: error reporting, logging, the default FirebaseApp (from the options in
 * res/values/firebase.xml: no manifest merging brings Firebase's init provider), the global Koin with
 * the modules of the parts that are in the build, and WorkManager's configuration (WorkManager
 * initialises on demand through it: no initializer is registered in the manifest), whose factory
 * builds the app's and the SDK's workers. Open for the tests' Application (TestSmartWorkspaceApp).
 */
open class SmartWorkspaceApp : Application(), Configuration.Provider {

    lateinit var buildConfiguration: BuildConfiguration
        private set

    override fun onCreate() {
        super.onCreate()
        buildConfiguration = AppBuildConfiguration(resources)
        SentryConfiguration.init(this)
        Timber.uprootAll()
        Timber.plant(Timber.DebugTree())
        if (buildConfiguration.crashOnErrorLog) Timber.plant(ThrowExceptionTree())
        // before Koin: its definitions get FirebaseMessaging from the default FirebaseApp
        FirebaseApp.initializeApp(this)
        // A host that creates the Application again in one process (Robolectric does, once a test)
        // gets a fresh graph rather than KoinAppAlreadyStartedException.
        stopKoin()
        startKoin {
            androidContext(this@SmartWorkspaceApp)
            modules(koinModules())
        }
        // the local alarms' listener (a fired alarm's notification), in every process
        GlobalContext.get().get<AlarmScheduler>()
    }

    private fun koinModules(): List<Module> = listOf(
        UtilsKoinModule.module(this),
        CoreModule.module(this),
        DebugModule.module(),
        QrCodeModule.module(),
        SpacesKoinModule.module(),
        DoorsKoinModule.module(),
        LockerKoinModule.module(),
        BookingModule.module()
    ) + AppKoinModule.modules(buildConfiguration)

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            // the app's one process, named after its package: WorkManager schedules in it
            .setDefaultProcessName(packageName)
            .setWorkerFactory(DelegatingWorkerFactory().apply {
                addFactory(AppWorkerFactory())
                addFactory(DalronorSdkWorkerFactory())
            })
            .build()
}
