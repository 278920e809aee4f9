package com.dalronor.smartspaces.domain.internal

/**
 * Marks a parameter that holds Base64 text.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
internal annotation class Base64
