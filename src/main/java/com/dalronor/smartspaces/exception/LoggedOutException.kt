/*
 * Reports a named interface used after logout; callers need a new instance from SmartSpacesSdk.
 */
package com.dalronor.smartspaces.exception

public class LoggedOutException internal constructor(interfaceName: String) : SmartSpacesSdkException(
    "This $interfaceName is inactive due to logout. To execute any operation, you must " +
        "acquire a new instance via methods on SmartSpacesSdk"
)
