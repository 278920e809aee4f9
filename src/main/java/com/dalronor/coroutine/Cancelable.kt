/*
 * Represents running work that callers can stop by calling cancel.
 */
package com.dalronor.coroutine

public interface Cancelable {

    public fun cancel()
}
