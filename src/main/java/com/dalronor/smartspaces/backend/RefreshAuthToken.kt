package com.dalronor.smartspaces.backend

/**
 * Declares no members, so implementing it adds no methods.
 */
interface RefreshAuthToken
