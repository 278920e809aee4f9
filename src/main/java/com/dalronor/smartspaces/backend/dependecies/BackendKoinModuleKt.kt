/*
 * Adds a Koin scope extension that resolves ObservableRsaEncryption under BackendKoinModule's
 * qualifier.
 */
package com.dalronor.smartspaces.backend.dependecies

import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import org.koin.core.scope.Scope

val Scope.observableRsaEncryption: ObservableRsaEncryption
    get() = get(BackendKoinModule.observableRsaEncryptionQualifier)
