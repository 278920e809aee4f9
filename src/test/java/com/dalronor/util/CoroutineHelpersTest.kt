/*
 * Checks three coroutine helpers under Robolectric. The background dispatcher runs work on a
 * thread other than the caller's. FlowUtil.toObservableData collects its flow only while an
 * observer is attached. The WhileSubscribed start rule reports how many subscribers there are, and
 * the launch helper returns a job that can be cancelled. The observable test drives the main
 * Looper by hand with idle, so each emit and each observer change takes effect only once the
 * queued main-thread work has run.
 */
package com.dalronor.util

import android.app.Application
import android.os.Looper
import com.dalronor.coroutine.internal.launch
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.dalronor.util.couroutine.FlowUtil
import com.dalronor.util.couroutine.WhileSubscribed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class CoroutineHelpersTest {

    /**
     * Runs the tasks queued on Robolectric's main Looper. The observable test calls it after each
     * step so that step's work is done before the next one.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun backgroundWorkRunsOffTheCallersThread() = runBlocking {
        val caller = Thread.currentThread()
        assertNotEquals(caller, withContext(Dispatchers.background) { Thread.currentThread() })
    }

    @Test fun flowObservableCollectsOnlyWhileObserved() {
        // With replay = 1 the last value is kept, so the wrapping flow still gets 1 if its
        // collection starts after the emit, and tryEmit succeeds without suspending.
        val values = MutableSharedFlow<Int>(replay = 1)
        var completed = false
        // onCompletion flags when the collecting coroutine ends, which is how the test sees the
        // collection stop.
        val observable = FlowUtil.toObservableData(flow { values.collect { emit(it) } }.onCompletion { completed = true })
        val seen = mutableListOf<Int?>()
        val observer: (Int?) -> Unit = { seen += it }
        observable.observe(observer)
        idle()
        values.tryEmit(1)
        idle()
        observable.removeObserver(observer)
        idle()
        assertTrue("removing the last observer stops the collection", completed)
        values.tryEmit(2)
        idle()
        // 2 was emitted after the last observer went away, so only 1 reaches the list.
        assertEquals(listOf<Int?>(1), seen)
    }

    @Test fun whileSubscribedReportsSubscribersAndLaunchCancels() = runBlocking {
        val events = mutableListOf<String>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // awaitCancellation keeps the upstream alive after its single value, so only the sharing
        // rule can stop it.
        val shared = flow { emit(1); awaitCancellation() }
            .shareIn(scope, SharingStarted.WhileSubscribed(onActive = { events += "active $it" }, onInactive = { events += "inactive $it" }))
        // first() subscribes, takes 1 and unsubscribes, so the callbacks see the subscriber count
        // go from 1 to 0.
        assertEquals(1, shared.first())
        assertEquals(listOf("active 1", "inactive 0"), events)

        var finished = false
        // Unconfined starts the body at once on this thread, so it is already suspended in
        // awaitCancellation when finished is checked.
        val cancelable = launch(Dispatchers.Unconfined) {
            try { awaitCancellation() } finally { finished = true }
        }
        assertFalse(finished)
        // With Unconfined the finally block runs inside this cancel call, so finished is already
        // true on the next line.
        cancelable.cancel()
        assertTrue(finished)
    }
}
