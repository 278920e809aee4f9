/*
 * Declares LooperWrapper, an interface with no members that any type may implement.
 */
package com.dalronor.smartspaces.sdk.internal

interface LooperWrapper
