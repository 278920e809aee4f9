package com.dalronor.smartspaces.sdk.internal.tap

import android.app.Activity
import android.content.Context
import com.dalronor.smartspaces.sdk.internal.ActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.OnMagnetoTap
import com.dalronor.smartspaces.sdk.model.TapParams
import com.dalronor.util.koin.DalronorKoinComponent

/**
 * Listens to the magnetometer while an activity of the app is in the foreground and hands each
 * tap to the SDK's OnMagnetoTap (TapControllerImpl).
 */
internal class MagnetoTapHandler : ActivityLifecycleCallbacks, DalronorKoinComponent {

    private var detection: MagnetoTapDetection? = null
    private var detectionContext: Context? = null

    private val listener = MagnetoTapDetection.MagnetoTouchListener { touch ->
        getKoin().getOrNull<OnMagnetoTap>()?.onMagnetoTap(TapParams(touch.factor, touch.timestamp))
    }

    override fun onActivityResumed(activity: Activity) {
        // one detection for the application's sensor service
        val detection = detection?.takeIf { detectionContext == activity.applicationContext }
            ?: MagnetoTapDetection(activity.applicationContext).also { detection = it; detectionContext = activity.applicationContext }
        detection.addListener(listener)
    }

    override fun onActivityPaused(activity: Activity) {
        detection?.removeListener(listener)
    }
}
