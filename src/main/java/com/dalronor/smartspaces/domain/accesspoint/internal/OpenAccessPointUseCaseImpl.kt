/*
 * Opens an access point by handing it to the first OpeningProvider that claims it, on the
 * background dispatcher. A shared Mutex lets only one opening run at a time. Checks run in a fixed
 * order: lock, nearby, allowed now, provider lookup, then the open call itself. Each failed check
 * returns a Result.Error with a user-facing message.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.util.couroutine.BackgroundDispatcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex

import kotlin.time.Duration.Companion.seconds

class OpenAccessPointUseCaseImpl(
  private val openingProviders: List<OpeningProvider<BleScan, InternalAccessPoint.NearbyExploration>>,
  private val dispatcher: CoroutineDispatcher = with(BackgroundDispatcher) { Dispatchers.background }
) : OpenAccessPointUseCase {

  private val mutex = Mutex()

  override suspend fun execute(accessPoint: AccessPoint): Result<Unit> = withContext(dispatcher) {
    // A second call while an opening is in progress fails at once instead of queueing behind
    // the mutex.
    if (!mutex.tryLock()) {
      return@withContext Result.Error("Multiple parallel openings are not allowed. Please wait for result and try again.")
    }
    try {
      if (!accessPoint.isNearby()) {
        return@withContext Result.Error("Can not open AccessPoint \"${accessPoint.name}\" because it is not nearby.")
      }
      if (!accessPoint.allowedToOpenNow()) {
        val nextOpening = (accessPoint as InternalAccessPoint).findNextTimeToOpen()
        return@withContext Result.Error("Your access to \"${accessPoint.name}\" will be activated at $nextOpening. Please try again later.")
      }
      // List order sets priority: when several providers claim the same access point, the earliest
      // one wins.
      val responsibleOpeningProvider = openingProviders.firstOrNull { openingProvider -> openingProvider.isResponsible(accessPoint) }
      return@withContext if (responsibleOpeningProvider == null) {
        Result.Error("No OpeningProvider able to handle: ${accessPoint.name} (${accessPoint.id})")
      } else {
        // If the open call runs past TIMEOUT (15 seconds), withTimeoutOrNull cancels it and yields
        // null, which is mapped to the time-out error below.
        val result = withTimeoutOrNull(TIMEOUT) { responsibleOpeningProvider.open(accessPoint) }
        when (result) {
          is Result.Success -> result
          is Result.Error -> Result.Error("Could not open: ${accessPoint.name} (${accessPoint.id})", result.throwable)
          null -> Result.Error("operation time-out")
        }
      }
    } finally {
      // This runs on every return inside try and on cancellation, so the early errors still free
      // the lock. The tryLock failure path returns before try and never unlocks a lock it does not
      // hold.
      mutex.unlock()
    }
  }

  companion object {
    private val TIMEOUT = 15.seconds
  }
}
