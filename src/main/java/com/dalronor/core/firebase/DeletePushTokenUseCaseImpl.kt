/*
 * Deletes the push token by delegating to FirebaseRepository and returning its Result unchanged.
 */
package com.dalronor.core.firebase

import com.dalronor.response.Result

class DeletePushTokenUseCaseImpl(
    private val firebaseRepository: FirebaseRepository
) : DeletePushTokenUseCase {
    override suspend fun execute(): Result<Unit> = firebaseRepository.deleteToken()
}
