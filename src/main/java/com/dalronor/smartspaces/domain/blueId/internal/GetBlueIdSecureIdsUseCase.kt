/*
 * Declares a stream of secure object ID sets for observers to collect.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import kotlinx.coroutines.flow.Flow

interface GetBlueIdSecureIdsUseCase {

    val secureObjectIdsFlow : Flow<Set<String>>
}
