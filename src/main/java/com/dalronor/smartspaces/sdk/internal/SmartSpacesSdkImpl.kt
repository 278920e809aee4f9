/*
 * Implements the public SDK entry point by handing out the decorators given to its constructor
 * unchanged, so callers keep the same objects while the decorators swap what they wrap. Refresh
 * requests of either form end in one call to the refresh handler decorator, and tap detection is
 * set up during construction, before the instance is returned.
 */
package com.dalronor.smartspaces.sdk.internal

import android.content.Context
import com.dalronor.smartspaces.sdk.Refresh
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.internal.decorator.AccessPointControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.AuthenticationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.BookingManagerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.GraphQlDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.IotDeviceControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.PushNotificationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.RefreshHandlerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.TapControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UnitControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UserManagerDecorator

/**
 * The SDK as the builder hands it out: the decorators, which outlive each reload of the Koin
 * container. Tap detection is installed here when the builder enables it.
 */
internal class SmartSpacesSdkImpl(
    context: Context,
    enableTapDetection: Boolean,
    override val userManager: UserManagerDecorator,
    override val unitController: UnitControllerDecorator,
    override val bookingManager: BookingManagerDecorator,
    override val iotDevicesController: IotDeviceControllerDecorator,
    override val tapController: TapControllerDecorator,
    override val graphQl: GraphQlDecorator,
    private val refreshHandler: RefreshHandlerDecorator,
    override val authenticationController: AuthenticationControllerDecorator,
    override val accessPointController: AccessPointControllerDecorator,
    override val pushNotificationController: PushNotificationControllerDecorator,
) : SmartSpacesSdk {

    /**
     * Runs once per instance, inside the constructor, with the context given to it; when the flag
     * is false TapController.install is not called at all.
     */
    init {
        if (enableTapDetection) TapController.install(context)
    }

    /**
     * A single request is wrapped in a one-element list so both overloads take the same path;
     * refresh(Refresh.User) reaches the handler as listOf(Refresh.User).
     */
    override fun refresh(refresh: Refresh) = refresh(listOf(refresh))

    /**
     * The list is passed on as given, so its order and any duplicates are left to the refresh
     * handler.
     */
    override fun refresh(refresh: List<Refresh>) = refreshHandler.refresh(refresh)
}
