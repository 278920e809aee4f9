package assets.loader

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import time.zone.serial.Tasks

/**
 * The zone rules shipped as an asset, loaded the way the SDK's build() loads them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CodecsTest {
  @Test
  fun zoneRulesFromTheShippedAssetAnswerOffsets() {
    Codecs.initialize(ApplicationProvider.getApplicationContext<Context>())

    val vienna = Tasks.getRules("Europe/Vienna")
    assertEquals(ZoneOffset.ofHours(2), vienna.getOffset(Instant.parse("2024-07-01T10:00:00Z")))
    assertEquals(ZoneOffset.ofHours(1), vienna.getOffset(Instant.parse("2024-01-15T10:00:00Z")))
    // Past the tabulated transitions the yearly rules decide: the last Sunday of March 2150 is the 29th.
    assertEquals(ZoneOffset.ofHours(1), vienna.getOffset(Instant.parse("2150-03-29T00:59:59Z")))
    assertEquals(ZoneOffset.ofHours(2), vienna.getOffset(Instant.parse("2150-03-29T01:00:00Z")))
    // 02:30 on the day the clocks go forward does not exist.
    assertTrue(vienna.getValidOffsets(LocalDateTime.parse("2024-03-31T02:30")).isEmpty())

    // Every zone answers as threetenbp's own rules do, around a transition-rich range of years.
    for (id in listOf("America/New_York", "Australia/Lord_Howe", "Asia/Kolkata", "America/Sao_Paulo", "Africa/Casablanca", "Pacific/Chatham")) {
      val reference = ZoneId.of(id).rules
      for (year in listOf(1950, 1996, 2024, 2099, 2200)) {
        for (month in listOf("01", "04", "07", "10")) {
          val instant = Instant.parse("$year-$month-05T12:00:00Z")
          assertEquals("$id $instant", reference.getOffset(instant), Tasks.getRules(id).getOffset(instant))
        }
      }
    }
  }
}
