/*
 * Sealed base for SDK exceptions, so subclasses must share this package and module.
 */
package com.dalronor.smartspaces.exception

public sealed class SmartSpacesSdkException(message: String) : Exception(message)
