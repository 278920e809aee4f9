/*
 * Joins the messages of a throwable and its whole cause chain, one per line.
 */
package com.dalronor.util

fun Throwable.printAllCauseMessages(stringBuilder: StringBuilder = StringBuilder()): String {
    stringBuilder.append(message).append("\n")
    return cause?.printAllCauseMessages(stringBuilder) ?: stringBuilder.toString()
}
