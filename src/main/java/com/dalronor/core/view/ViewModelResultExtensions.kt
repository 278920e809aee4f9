package com.dalronor.core.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Results handed between the fragments of one activity, through the activity's
 * [ViewModelResultHolder]: one fragment sets a value under a key, another reads it under that key.
 */
private val ViewModelResultFragment.resultHolder: ViewModelResultHolder
    get() = ViewModelProvider((this as Fragment).requireActivity())[ViewModelResultHolder::class.java]

fun <T> ViewModelResultFragment.getResult(key: String): ViewModelResult<T> = resultHolder.getResult(key)

fun <T> ViewModelResultFragment.setResult(key: String, value: T) = resultHolder.setResult(key, value)

fun <T> ViewModelResultFragment.lazyResult(key: String): Lazy<ViewModelResult<T>> = lazy { getResult(key) }
