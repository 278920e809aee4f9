/*
 * Checks the observable-data primitives against plain values: transformations built on a source,
 * the Cancellation that ends an observation, a mediator that follows other sources, a coroutine
 * Flow view and the Response helper observeResult. Each test sets values on a
 * MutableObservableData and asserts the exact sequence an observer saw, and often whether the
 * source still has observers once observation ends. Everything runs synchronously on the test
 * thread except the Flow test, which collects in a launched coroutine inside runBlocking.
 */
package com.dalronor.observable

import com.dalronor.response.Response
import com.dalronor.response.observabledata.observeResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ObservableDataTest {

    @Test fun mapAndObserveNotNullFollowTheSourceUntilCancelled() {
        val source = MutableObservableData<Int>()
        val cancellation = Cancellation()
        val seen = mutableListOf<Int>()
        // Doubling maps 1, null, 2 to 2, null, 4; observeNotNull skips the null, so 2 and 4 reach
        // seen and the 3 set after cancel reaches nothing.
        Transformations.observeNotNull(Transformations.map(source) { it?.times(2) }, cancellation) { seen += it }
        source.value = 1
        source.value = null
        source.value = 2
        cancellation.cancel()
        source.value = 3
        assertEquals(listOf(2, 4), seen)
        assertFalse("the map lets go of its source once nothing observes it", source.hasObservers())
        var late = false
        // A callback registered on an already cancelled Cancellation is expected to run at once.
        cancellation.onCancelled { late = true }
        assertTrue(late)
    }

    @Test fun observeNotNullCallsNothingOnceCancelledEvenInAnEmissionUnderWay() {
        val source = MutableObservableData<Int>()
        val cancellation = Cancellation()
        // as a logout on another thread, cancelling while the source hands a value to its observers
        source.observe { if (it == 2) cancellation.cancel() }
        val seen = mutableListOf<Int>()
        // Registered after the observer that cancels, so by the time this one would get 2 the
        // cancel has already happened.
        Transformations.observeNotNull(source, cancellation) { seen += it }
        source.value = 1
        source.value = 2
        // as a callback of the emission under way that observes once more: not handed the current value
        Transformations.observeNotNull(source, cancellation) { seen += it }
        // Only 1: the 2 came after cancel began, and the late observeNotNull on a cancelled
        // Cancellation gets nothing, not even the held value 2.
        assertEquals(listOf(1), seen)
    }

    @Test fun mediatorFollowsItsSourcesOnlyWhileObserved() {
        val source = MutableObservableData<String>().apply { value = "a" }
        val mediator = MediatorObservableData<String>()
        mediator.addSource(source) { mediator.value = it + "!" }
        // Adding a source alone does not subscribe to it; the mediator subscribes only once it has
        // an observer.
        assertFalse(source.hasObservers())
        val seen = mutableListOf<String?>()
        val observer: (String?) -> Unit = { seen += it }
        // Observing activates the mediator, which takes the source's held "a" and yields "a!" at
        // once.
        mediator.observe(observer)
        source.value = "b"
        // Removing the last observer unsubscribes from the source, so "c" is never mapped.
        mediator.removeObserver(observer)
        source.value = "c"
        assertEquals(listOf("a!", "b!"), seen)
        assertFalse(source.hasObservers())
    }

    @Test fun switchDistinctAndMultiMap() {
        val user = MutableObservableData<String>()
        val perUser = mapOf("ann" to MutableObservableData<Int>(), "bob" to MutableObservableData<Int>())
        val switched = Transformations.switchNotNull(user, Cancellation()) { perUser.getValue(it) }
        val seen = mutableListOf<Int?>()
        // distinct drops the repeated 1, and after the switch to "bob" ann's 2 is no longer
        // followed, leaving 1 then 3.
        Transformations.distinct(switched).observe { seen += it }
        user.value = "ann"
        perUser.getValue("ann").value = 1
        perUser.getValue("ann").value = 1
        user.value = "bob"
        perUser.getValue("ann").value = 2
        perUser.getValue("bob").value = 3
        assertEquals(listOf(1, 3), seen)
        assertFalse("the inner data of the previous user is let go", perUser.getValue("ann").hasObservers())

        val a = MutableObservableData<Int>()
        val b = MutableObservableData<Int>()
        // The transform maps whichever source changed last, not a total: a = 1 gives 101, then b =
        // 5 gives 105.
        val sums = Transformations.multiMap(listOf(a, b)) { (it ?: 0) + 100 }
        // An empty observer keeps sums active so its value is updated.
        sums.observe { }
        a.value = 1
        assertEquals(101, sums.value)
        b.value = 5
        assertEquals(105, sums.value)
    }

    @Test fun asFlowEmitsNonNullValuesUntilCancelled() = runBlocking {
        val data = MutableObservableData<Int>()
        val cancellation = Cancellation()
        val collected = launch { assertEquals(listOf(1, 2), data.asFlow(cancellation).toList()) }
        // Waits until the collector has subscribed, so the values below are not set before the
        // flow observes the data.
        while (!data.hasObservers()) yield()
        data.value = 1
        data.value = null
        data.value = 2
        // Cancelling completes the flow, so toList returns 1, 2 with the null skipped and the
        // launched job can finish.
        cancellation.cancel()
        collected.join()
        assertFalse(data.hasObservers())
        data.value = 7
        // A fresh flow first emits the value the data already holds.
        assertEquals(7, data.asFlow(Cancellation()).first())
    }

    @Test fun observeResultGetsTheCurrentAndLaterResponses() {
        val data = MutableObservableData<Response<String, Void>>()
        data.value = Response.success("ready")
        var success: String? = null
        var failure: Throwable? = null
        val cancellation = Cancellation()
        data.observeResult(cancellation).onSuccess { success = it }.onFail { failure = it }
        assertEquals("a value there before the callbacks is handed to them", "ready", success)
        data.value = Response.fail(IllegalStateException("offline"))
        assertEquals("offline", failure?.message)
        cancellation.cancel()
        // After cancel this success is not delivered, so success stays "ready".
        data.value = Response.success("late")
        assertEquals("ready", success)
    }
}
