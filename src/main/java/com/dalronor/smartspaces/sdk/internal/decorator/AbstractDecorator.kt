/*
 * Narrows the nullable swappable holder so instance() yields a non-null T, throwing
 * NullPointerException when it holds null.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

internal abstract class AbstractDecorator<T : Any>(first: T) :
    NullableAbstractDecorator<T>(first) {

    override fun instance(): T {
        return super.instance()!!
    }
}
