/*
 * Generic contract for a source that publishes its observed state as a Flow.
 */
package com.dalronor.smartspaces.blescanner.detector

import kotlinx.coroutines.flow.Flow

interface Detector<T> {
    fun state(): Flow<T>
}
