/*
 * Registers the core Android services in a Koin module that is built around the Context it
 * receives. Entries declared with single are created once and then reused, while factory entries
 * are created anew on each lookup. Each get() looks up its constructor argument by type when the
 * entry is created, so the order of the entries does not matter.
 */
package com.dalronor.core.koin

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.dalronor.core.UniqueIdMap
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.animation.AnimationRepositoryImpl
import com.dalronor.core.animation.RemoveAnimationsDataSource
import com.dalronor.core.animation.RemoveAnimationsDataSourceImpl
import com.dalronor.core.animation.RemoveAnimationsSystemSettingsDataSource
import com.dalronor.core.animation.RemoveAnimationsSystemSettingsDataSourceImpl
import com.dalronor.core.firebase.DeletePushTokenUseCase
import com.dalronor.core.firebase.DeletePushTokenUseCaseImpl
import com.dalronor.core.firebase.FirebaseRepository
import com.dalronor.core.firebase.FirebaseRepositoryImpl
import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.core.provider.ConnectivityProviderImpl
import org.koin.dsl.module

object CoreModule {
    fun module(context: Context) = module {

        single {
            // The cast makes the lambda return the interface type, and Koin registers the entry
            // under that type, so get() asking for the interface finds it.
            ConnectivityProviderImpl(context) as ConnectivityProvider
        }

        single {
            FirebaseMessaging.getInstance()
        }

        factory {
            FirebaseRepositoryImpl(firebaseMessaging = get()) as FirebaseRepository
        }

        factory {
            DeletePushTokenUseCaseImpl(firebaseRepository = get()) as DeletePushTokenUseCase
        }

        // Being a single, this repository keeps the data sources it got on its first creation,
        // even though those data sources are registered as factories.
        single {
            AnimationRepositoryImpl(
                removeAnimationsDataSource = get(),
                removeAnimationsSystemSettingsDataSource = get()
            ) as AnimationRepository
        }

        factory {
            RemoveAnimationsDataSourceImpl(sharedPreferenceProvider = get()) as RemoveAnimationsDataSource
        }

        factory {
            RemoveAnimationsSystemSettingsDataSourceImpl(
                contentResolver = get(),
                buildVersionProvider = get()
            ) as RemoveAnimationsSystemSettingsDataSource
        }

        // The ContentResolver from the captured context satisfies contentResolver = get() in the
        // system-settings data source.
        single {
            context.contentResolver
        }

        // As a factory, each lookup returns a separate UniqueIdMap.
        factory {
            UniqueIdMap()
        }

    }
}
