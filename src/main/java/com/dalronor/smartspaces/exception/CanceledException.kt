/*
 * Signals a canceled operation with the fixed message "Operation was canceled".
 */
package com.dalronor.smartspaces.exception

public class CanceledException internal constructor() : SmartSpacesSdkException("Operation was canceled")
