/*
 * A keyed result made of observable nullable data and a clear that sets it to null.
 */
package com.dalronor.core.view

import androidx.lifecycle.LiveData

interface ViewModelResult<T> {

    fun clear()

    val data: LiveData<T?>
}
