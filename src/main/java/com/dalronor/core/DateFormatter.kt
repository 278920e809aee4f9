/*
 * Holds shared date and time formatters for localized short dates, day-month labels and
 * hour-minute times.
 */
package com.dalronor.core

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

object DateFormatter {
    /**
     * Output follows the locale's short date style, while the two pattern formatters use fixed
     * patterns.
     */
    val short: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)!!
    val dayMonth: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM")!!
    val hourMin: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")!!
}
