/*
 * Fills a Koin module with the domain layer's bindings: booking, schedule and unit use cases,
 * Bluetooth scanning parts, access point and BlueId use cases, decryption, and the login, logout
 * and token use cases. Each binding pairs a type with a definition that Koin calls to build the
 * instance. A single binding builds once per Koin container and then reuses that object, while a
 * factory binding builds a new object on every lookup. Koin runs a definition only when something
 * requests its type, so the order of the calls in invoke does not decide which dependencies exist
 * first. The clientId value reaches just one definition.
 */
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
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase

import org.koin.core.module.Module

// Registers the domain definitions in the Koin module; the client id goes to the mobile device registration.
internal class DomainKoinModuleLambda(private val clientId:String) : Function1<Module, Unit> {
  /**
   * Receives the caller's module and adds to it in place; nothing is returned. Calling it twice on
   * the same module registers each type a second time under the same key.
   */
  override fun invoke(module: Module) {
    // Each run block keeps def local, so the next block can reuse the name.
    run {
      // Almost every definition is referenced as an existing value rather than constructed here,
      // so each run of this function hands Koin the same definition value for a given type.
      val def = GetQrCodesUseCaseDefinition
      // As a single, two requests for GetQrCodesUseCase from one container return the same object,
      // so any state it holds is shared by all of its callers.
      module.single<GetQrCodesUseCase>(definition = def)
    }
    run {
      val def = GetBookingsUseCaseDefinition
      module.single<GetBookingsUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_3
      module.single<RemoveBookingUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_4
      module.single<GetBookableUnitsUseCase>(definition = def)
    }
    run {
      val def = GetScheduleUseCaseSingle
      module.single<GetScheduleUseCase>(definition = def)
    }
    run {
      val def = GetBookableParametersUseCaseSingle
      module.single<GetBookableParametersUseCase>(definition = def)
    }
    run {
      val def = CreateBookingUseCaseSingle
      module.single<CreateBookingUseCase>(definition = def)
    }
    run {
      val def = GetRootUnitsUseCaseSingle
      module.single<GetRootUnitsUseCase>(definition = def)
    }
    run {
      val def = FindFirstBleScanUseCaseFactory
      // These Bluetooth use cases are factories: two requests for FindFirstBleScanUseCase return
      // two separate objects, each made by calling FindFirstBleScanUseCaseFactory again.
      module.factory<FindFirstBleScanUseCase>(definition = def)
    }
    run {
      val def = StopBleScanningUseCaseDefinition
      module.factory<StopBleScanningUseCase>(definition = def)
    }
    run {
      val def = StartBleScanningUseCaseDefinition
      module.factory<StartBleScanningUseCase>(definition = def)
    }
    run {
      val def = IsScanResultTimedOutUseCaseDefinition
      module.factory<IsScanResultTimedOutUseCase>(definition = def)
    }
    run {
      val def = GetBleScanStatusUseCaseDefinition
      module.factory<GetBleScanStatusUseCase>(definition = def)
    }
    run {
      val def = GetBleCalibrationUseCaseDefinition
      module.factory<GetBleCalibrationUseCase>(definition = def)
    }
    run {
      val def = GetBleScansUseCaseDefinition
      module.factory<GetBleScansUseCase>(definition = def)
    }
    run {
      // The scanner configuration, calibration, parser and repository are singles, so every lookup
      // of one of these four types within a container returns the same object, no matter which
      // factory-built use case asks for it.
      val def = BleScannerConfigurationDefinition
      module.single<BleScannerConfiguration>(definition = def)
    }
    run {
      val def = BleCalibrationDefinition
      module.single<BleCalibration>(definition = def)
    }
    run {
      val def = BleScanParserDefinition
      module.single<BleScanParser>(definition = def)
    }
    run {
      val def = BleScanRepositoryDefinition
      module.single<BleScanRepository>(definition = def)
    }
    run {
      val def = OpeningProvidersDefinition
      // Koin keys a binding by its class, and the element type of List is erased, so this binding
      // is keyed as a plain List. Any other unqualified List binding in the same container would
      // share that key.
      module.single<List<*>>(definition = def)
    }
    run {
      val def = GetAllAccessPointsUseCaseDefinition
      module.single<GetAllAccessPointsUseCase>(definition = def)
    }
    run {
      val def = OpenAccessPointUseCaseDefinition
      module.single<OpenAccessPointUseCase>(definition = def)
    }
    run {
      // RSA decryption is held as a single, while the AES decryption below is a factory, so each
      // AES lookup gets a fresh object and RSA lookups share one.
      val def = DecryptWithRsaUseCaseDefinition
      module.single<DecryptWithRsaUseCase>(definition = def)
    }
    run {
      val def = DecryptWithAesUseCaseDefinition
      module.factory<DecryptWithAesUseCase>(definition = def)
    }
    run {
      val def = InitializeBlueIdUseCaseDefinition
      module.factory<InitializeBlueIdUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_26
      module.factory<IsBlueIdInitializedUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_27
      // Among the BlueId use cases this is the only single; the initialize, check, open, status,
      // destroy and device id bindings around it are all factories.
      module.single<GetBlueIdSecureIdsUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_28
      module.factory<OpenBlueIdUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_29
      module.factory<GetBlueIdStatusUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_30
      module.factory<DestroyBlueIdUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_31
      module.factory<OAuthLoginUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_32
      module.factory<ExternalTokenLoginUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_33
      module.factory<UsernamePasswordLoginUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_34
      module.factory<ChangePasswordUseCase>(definition = def)
    }
    run {
      // This is the only definition built with a constructor argument. It is created once here,
      // while the module is being filled, so every RegisterMobileDeviceUseCase the factory builds
      // later uses the clientId given to this class.
      val def = DomainKoinModuleModule1_35(clientId)
      module.factory<RegisterMobileDeviceUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_36
      module.factory<PostBlueIdDeviceIdUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_37
      module.factory<GetUserDeviceIdUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_38
      module.factory<LogoutUserUseCase>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_39
      module.factory<GetTapkeyAccessToken>(definition = def)
    }
    run {
      val def = DomainKoinModuleModule1_40
      // As a factory, each request for Decryptor gets its own object, unlike the RSA decryption
      // single above.
      module.factory<Decryptor>(definition = def)
    }
    run {
      val def = LogoutIfAuthTokenIsExpiredUseCaseFactory
      // A factory, so each lookup gets a new LogoutIfAuthTokenIsExpiredUseCase and nothing carries
      // over between two callers.
      module.factory<LogoutIfAuthTokenIsExpiredUseCase>(definition = def)
    }
    run {
      // The worker factory builds the token refresh worker with it.
      val def = RefreshAuthTokenUseCaseFactory
      // This is the last registration. Because Koin builds the object only on request, the fact
      // that it comes last does not limit what it may depend on among the bindings above.
      module.factory<RefreshAuthTokenUseCase>(definition = def)
    }
  }
}
