package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCase
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.internal.Decryptor
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetRootUnitsUseCase
import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind

import org.koin.core.module.Module
import org.koin.core.module.addDefinition

// Registers the domain definitions in the Koin module; the client id goes to the mobile device registration.
internal class DomainKoinModuleLambda(private val clientId:String) : Function1<Module, Unit> {
  /**
   * Registration order here does not constrain dependencies, because no definition is created at
   * start and Koin builds each instance lazily on its first get. Every definition goes into the
   * root scope, so any scope can resolve it, and singles live as long as the Koin container.
   */
  override fun invoke(module: Module) {
    // Each run block keeps def and options local, so the next block can reuse the same names
    // without shadowing or mixing them up.
    run {
      val def = QrCodesDefinition
      // The first flag is override and the second is createdAtStart. Koin ORs both with the
      // module's own flags, so a module declared with override or createdAtStart still applies
      // them here.
      val options = module.makeOptions(false, false)
      // The arguments are, in order: the root scope, the primary type, no qualifier, the factory
      // lambda, the kind, no secondary types, and the options. With an empty secondary list, the
      // instance resolves only by this exact class, not by a supertype or interface.
      module.run {  BeanDefinition(module.rootScope, GetQrCodesUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        // Koin treats definitions with the same primary type, qualifier and scope as equal.
        // Registering the same class twice without a qualifier throws a
        // DefinitionOverrideException unless override is set.
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BookingsDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, GetBookingsUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = RemoveBookingDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, RemoveBookingUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BookableUnitsDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, GetBookableUnitsUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = ScheduleDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, GetScheduleUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BookableParametersDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, GetBookableParametersUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = CreateBookingDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, CreateBookingUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = RootUnitsDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, GetRootUnitsUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = FindFirstBleScanDefinition
      // Omitting createdAtStart gives it Koin's default of false, so this matches
      // makeOptions(false, false).
      val options = module.makeOptions(false)
      // A Factory builds a new FindFirstBleScanUseCase on every get, so callers never share state
      // through it. The Single definitions above hand every caller one shared instance.
      module.run {  BeanDefinition(module.rootScope, FindFirstBleScanUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = StopBleScanningDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, StopBleScanningUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = StartBleScanningDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, StartBleScanningUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = IsScanResultTimedOutDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, IsScanResultTimedOutUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BleScanStatusDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, GetBleScanStatusUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BleCalibrationUseCaseDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, GetBleCalibrationUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BleScansDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, GetBleScansUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BleScannerConfigurationDefinition
      val options = module.makeOptions(false, false)
      // BleScannerConfiguration, BleCalibration, BleScanParser and BleScanRepository are Singles,
      // so every Factory BLE use case built above shares one instance of each.
      module.run {  BeanDefinition(module.rootScope, BleScannerConfiguration::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BleCalibrationDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, BleCalibration::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BleScanParserDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, BleScanParser::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BleScanRepositoryDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, BleScanRepository::class, null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = ListDefinition
      val options = module.makeOptions(false, false)
      // Generics are erased in the key, so this single definition answers every get<List<...>>()
      // without a qualifier, whatever the element type. Any further List registered in this
      // container without a qualifier collides with it.
      module.run {  BeanDefinition(module.rootScope, List::class, null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = AllAccessPointsDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, GetAllAccessPointsUseCase::class, null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = OpenAccessPointDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, OpenAccessPointUseCase::class, null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = DecryptWithRsaDefinition
      val options = module.makeOptions(false, false)
      // DecryptWithRsaUseCase is a Single and DecryptWithAesUseCase below is a Factory. Switching
      // either kind changes whether callers share one instance.
      module.run {  BeanDefinition(module.rootScope, DecryptWithRsaUseCase::class, null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = DecryptWithAesDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, DecryptWithAesUseCase::class, null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = InitializeBlueIdDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, InitializeBlueIdUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = IsBlueIdInitializedDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, IsBlueIdInitializedUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BlueIdSecureIdsDefinition
      val options = module.makeOptions(false, false)
      module.run {  BeanDefinition(module.rootScope, GetBlueIdSecureIdsUseCase::class,  null, def, Kind.Single, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = OpenBlueIdDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, OpenBlueIdUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = BlueIdStatusDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, GetBlueIdStatusUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = DestroyBlueIdDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, DestroyBlueIdUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = OAuthLoginDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, OAuthLoginUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = ExternalTokenLoginDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, ExternalTokenLoginUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = UsernamePasswordLoginDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, UsernamePasswordLoginUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = ChangePasswordDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, ChangePasswordUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      // The constructor-supplied clientId is captured by this definition. Every
      // RegisterMobileDeviceUseCase the factory builds gets the same value for the lifetime of
      // this module.
      val def = RegisterMobileDeviceDefinition(clientId)
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, RegisterMobileDeviceUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = PostBlueIdDeviceIdDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, PostBlueIdDeviceIdUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = UserDeviceIdDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, GetUserDeviceIdUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = LogoutUserDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, LogoutUserUseCase::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = TapkeyAccessTokenDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, GetTapkeyAccessToken::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = DecryptorDefinition
      val options = module.makeOptions(false)
      // Decryptor is a Factory, so each get builds a new one while the decrypt use cases it may
      // depend on keep their own kinds.
      module.run {  BeanDefinition(module.rootScope, Decryptor::class,  null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
    run {
      val def = LogoutIfAuthTokenIsExpiredDefinition
      val options = module.makeOptions(false)
      module.run {  BeanDefinition(module.rootScope, LogoutIfAuthTokenIsExpiredUseCase::class, null, def, Kind.Factory, emptyList(), options) }.also {
        module.definitions.addDefinition(it)}
    }
  }
}
