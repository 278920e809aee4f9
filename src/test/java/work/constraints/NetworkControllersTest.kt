/*
 * Runs under Robolectric and checks the two network controllers against one application context.
 * Each step sets the system's active network through the shadow ConnectivityManager, then asks
 * each controller whether a work spec that needs a given network type is held back. Both
 * controllers are built before the first connect, so the later assertions expect each call to read
 * the network that is current at that moment.
 */
package work.constraints

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.test.core.app.ApplicationProvider
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Metered and unmetered work on a metered (mobile) and an unmetered (wifi) connection, as the
 * tracker reads it from the system.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkControllersTest {
  private val context = ApplicationProvider.getApplicationContext<Context>()
  /**
   * Each task runs at once on the calling thread, so anything handed to this executor finishes
   * before the next assertion.
   */
  private val executor = WorkManagerTaskExecutor { it.run() }

  private fun connect(type: Int) {
    val manager = context.getSystemService(ConnectivityManager::class.java)
    // Arguments: detailed state, type, subtype 0, available, state, so the network counts as
    // connected.
    shadowOf(manager).setActiveNetworkInfo(
      ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
    )
  }

  /**
   * Each call builds a fresh spec, and only the required network type differs.
   */
  private fun spec(type: NetworkType) = WorkSpec("id", "Worker").apply {
    constraints = Constraints.Builder().setRequiredNetworkType(type).build()
  }

  @Test
  fun meteredAndUnmeteredWorkOnMeteredAndUnmeteredNetworks() {
    val unmetered = NetworkUnmeteredController(context, executor)
    val metered = NetworkMeteredController(context, executor)

    connect(ConnectivityManager.TYPE_WIFI)
    // true means the work must wait: on wifi, unmetered work may run while metered work waits.
    assertEquals(false, unmetered.isWorkSpecConstrained(spec(NetworkType.UNMETERED)))
    assertEquals(true, metered.isWorkSpecConstrained(spec(NetworkType.METERED)))

    // Switching to mobile flips both results.
    connect(ConnectivityManager.TYPE_MOBILE)
    assertEquals(true, unmetered.isWorkSpecConstrained(spec(NetworkType.UNMETERED)))
    assertEquals(false, metered.isWorkSpecConstrained(spec(NetworkType.METERED)))
    // A controller leaves alone work that asks for another network type.
    assertEquals(false, unmetered.isWorkSpecConstrained(spec(NetworkType.CONNECTED)))
  }
}
