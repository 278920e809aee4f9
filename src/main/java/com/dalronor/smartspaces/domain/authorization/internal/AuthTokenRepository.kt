/*
 * Declares an interface with no members, so implementers need provide nothing.
 */
package com.dalronor.smartspaces.domain.authorization.internal

interface AuthTokenRepository
