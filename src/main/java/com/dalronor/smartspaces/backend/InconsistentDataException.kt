/*
 * Exception type that carries only a message for inconsistent data.
 */
package com.dalronor.smartspaces.backend

class InconsistentDataException(message: String) : Exception(message)
