/*
 * Pairs a display title with a URL.
 */
package com.dalronor.core

data class Link(val title: String, val url: String)
