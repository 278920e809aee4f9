/*
 * Runs each GraphQL operation through the Apollo client's own request composing and response
 * parsing, with no network involved. body() composes the request JSON, checks its operationName
 * and query against the operation and returns the whole object so a test can compare the variables
 * text exactly. parse() wraps a hand-written data object in a response envelope and decodes it
 * into the operation's generated model classes. Both go through the same scalar adapters, so
 * date-time values written as ISO 8601 text in requests and responses correspond to the
 * epoch-millisecond Longs t0 and t1.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.dalronor.apollo.type.CustomType
import com.dalronor.smartspaces.apollo.booking.CreateBookingMutation
import com.dalronor.smartspaces.apollo.booking.GetBookableUnitsQuery
import com.dalronor.smartspaces.apollo.booking.GetBookingsQuery
import com.dalronor.smartspaces.apollo.schedule.GetBookingParameterQuery
import com.dalronor.smartspaces.apollo.schedule.GetScheduleQuery
import com.dalronor.smartspaces.apollo.type.UnitBookingStateEnum
import com.dalronor.smartspaces.apollo.unit.GetRootUnitsQuery
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.threeten.bp.Instant

/**
 * Each operation as the GraphQL client sends it and as it reads the server's answer. The date-time
 * scalar goes through an adapter registered under the app's own CustomType (as the app registers
 * its ISO 8601 adapter), which the SDK's operations share by the scalar's type name.
 */
class OperationsTest {
  /**
   * Encode turns an epoch-millisecond Long into Instant's ISO 8601 text and decode parses that
   * text back, so t0 survives a round trip unchanged; text Instant.parse cannot read makes decode
   * throw.
   */
  private val adapters = ScalarTypeAdapters(mapOf(CustomType.ISO8601DATETIME to object : CustomTypeAdapter<Long> {
    override fun encode(value: Long): CustomTypeValue<*> = CustomTypeValue.GraphQLString(Instant.ofEpochMilli(value).toString())
    override fun decode(value: CustomTypeValue<*>): Long = Instant.parse(value.value.toString()).toEpochMilli()
  }))

  /**
   * Whole-second UTC instants, so Instant.toString prints them without a fractional part and the
   * expected variable strings below match character for character; t1 lies 90 minutes after t0.
   */
  private val t0 = Instant.parse("2024-05-02T08:00:00Z").toEpochMilli()
  private val t1 = Instant.parse("2024-05-02T09:30:00Z").toEpochMilli()

  /**
   * Fails the test when the composed operationName or query text differs from what the operation
   * itself reports; callers then read only the variables from the returned object.
   */
  private fun body(op: Operation<*, *, *>): JsonObject =
    JsonParser.parseString(op.composeRequestBody(adapters).utf8()).asJsonObject.also {
      assertEquals(op.name().name(), it["operationName"].asString)
      assertEquals(op.queryDocument(), it["query"].asString)
    }

  /**
   * Prepends the data key the parser reads; the !! makes a response whose data could not be read
   * fail here rather than at a later field access.
   */
  private fun <D : Operation.Data> parse(op: Operation<D, D, *>, data: String): D =
    op.parse(Buffer().writeUtf8("{\"data\":$data}"), adapters).data!!

  @Test
  fun getRootUnits() {
    val op = GetRootUnitsQuery()
    // An operation without variables still sends an empty variables object.
    assertEquals("{}", body(op)["variables"].toString())
    val data = parse(op, """{"units":{"__typename":"UnitConnection","nodes":[{"__typename":"Unit","id":"u1","name":"Floor 1"},null]}}""")
    // A null entry in nodes stays a null element of the list instead of being dropped.
    assertEquals(listOf(GetRootUnitsQuery.Node("Unit", "u1", "Floor 1"), null), data.units.nodes)
  }

  @Test
  fun getIotDeviceDetails() {
    val op = GetIotDeviceDetailsQuery()
    assertEquals("GetIotDeviceDetails", body(op)["operationName"].asString)
    val period = """[{"__typename":"Period","startsAt":"2024-05-02T08:00:00Z","endsAt":null}]"""
    val data = parse(op, """{"viewer":{"__typename":"User","accessibleUnits":{"__typename":"UnitConnection","nodes":[
      {"__typename":"Unit","id":"s1","name":"Room","iotDevices":{"__typename":"IotDeviceConnection","nodes":[
        {"__typename":"IotDevice","id":"d1","name":"Lamp","iotDeviceType":{"__typename":"IotDeviceType","identifier":"LAMP","name":"Lamp"},
         "properties":[
           {"__typename":"Binary","identifier":"POWER","name":"Power","state":true,"allowedPeriods":$period},
           {"__typename":"Numeric","identifier":"INTENSITY","name":null,"value":40.0,"minValue":0.0,"maxValue":100.0,"allowedPeriods":[]}],
         "allowedPeriods":$period}]}}]}}}""")
    // Every level of this response is nullable in the generated model, hence the chain of !!.
    val device = data.viewer!!.accessibleUnits!!.nodes!![0]!!.iotDevices!!.nodes!![0]!!
    assertEquals("LAMP", device.iotDeviceType!!.identifier)
    val (power, intensity) = device.properties!!
    // The __typename decides which fragment is read.
    assertEquals(GetIotDeviceDetailsQuery.AsBinary("Binary", true, listOf(GetIotDeviceDetailsQuery.AllowedPeriod1("Period", t0, null))), power.asBinary)
    // A fragment whose type does not match the __typename reads as null, so here each property
    // carries only one of asBinary and asNumeric.
    assertNull(power.asNumeric)
    assertNull(intensity.asBinary)
    assertEquals(GetIotDeviceDetailsQuery.AsNumeric("Numeric", 40.0, 0.0, 100.0, emptyList()), intensity.asNumeric)
    // The device's own periods use AllowedPeriod while the Binary fragment's use AllowedPeriod1;
    // both hold t0 and a null end.
    assertEquals(listOf(GetIotDeviceDetailsQuery.AllowedPeriod("Period", t0, null)), device.allowedPeriods)
  }

  @Test
  fun getBookableUnits() {
    // Input.fromNullable marks an optional value as given; endsAfter and states are required and
    // passed plainly.
    val op = GetBookableUnitsQuery(
      firstItemsPerPage = Input.fromNullable(20),
      afterCursor = Input.fromNullable("c1"),
      endsAfter = t0,
      states = listOf(UnitBookingStateEnum.PLANNED, UnitBookingStateEnum.ONGOING),
      parentUnitIds = Input.fromNullable(listOf("p1"))
    )
    // Absent inputs (lastItemsPerPage, beforeCursor) are left out.
    assertEquals(
      """{"firstItemsPerPage":20,"afterCursor":"c1","endsAfter":"2024-05-02T08:00:00Z","states":["PLANNED","ONGOING"],"parentUnitIds":["p1"]}""",
      body(op)["variables"].toString()
    )
    val data = parse(op, """{"units":{"__typename":"UnitConnection","nodes":[{"__typename":"Unit","id":"r1","name":"Room 1","externalIdentifier":"R-1",
      "unitType":{"__typename":"UnitType","name":"room"},"unitBookings":{"__typename":"UnitBookingConnection","nodes":[
        {"__typename":"UnitBooking","startsAt":"2024-05-02T08:00:00Z","endsAt":"2024-05-02T09:30:00Z","user":{"__typename":"User","id":"me"}}]}}],
      "pageInfo":{"__typename":"PageInfo","endCursor":"c2","hasNextPage":true}}}""")
    val unit = data.units.nodes!![0]!!
    assertEquals("R-1", unit.externalIdentifier)
    // The booking's startsAt and endsAt strings come back through the adapter as t0 and t1.
    assertEquals(GetBookableUnitsQuery.Node1("UnitBooking", t0, t1, GetBookableUnitsQuery.User("User", "me")), unit.unitBookings!!.nodes!![0])
    // pageInfo carries the next cursor c2 and hasNextPage true for fetching further pages.
    assertEquals(GetBookableUnitsQuery.PageInfo("PageInfo", "c2", true), data.units.pageInfo)
  }

  @Test
  fun createBooking() {
    // endsAt is optional and wrapped in Input, while startsAt is required and passed as a plain
    // Long.
    val op = CreateBookingMutation(unitId = "r1", startsAt = t0, endsAt = Input.fromNullable(t1))
    assertEquals(
      """{"unitId":"r1","startsAt":"2024-05-02T08:00:00Z","endsAt":"2024-05-02T09:30:00Z"}""",
      body(op)["variables"].toString()
    )
    val data = parse(op, """{"viewerBookUnit":{"__typename":"BookUnitPayload",
      "unitBooking":{"__typename":"UnitBooking","id":"b1","startsAt":"2024-05-02T08:00:00Z","endsAt":"2024-05-02T09:30:00Z"},
      "unit":{"__typename":"Unit","id":"r1","name":"Room 1"}}}""")
    // The payload's booking and unit are read as separate nested objects.
    assertEquals(CreateBookingMutation.UnitBooking("UnitBooking", "b1", t0, t1), data.viewerBookUnit!!.unitBooking)
    assertEquals("Room 1", data.viewerBookUnit!!.unit.name)
  }

  @Test
  fun getBookings() {
    val op = GetBookingsQuery(endsAfter = t0, startsBefore = Input.fromNullable(t1), states = listOf(UnitBookingStateEnum.ONGOING))
    assertEquals(
      """{"endsAfter":"2024-05-02T08:00:00Z","startsBefore":"2024-05-02T09:30:00Z","states":["ONGOING"]}""",
      body(op)["variables"].toString()
    )
    val data = parse(op, """{"viewer":{"__typename":"User","unitBookings":{"__typename":"UnitBookingConnection",
      "nodes":[{"__typename":"UnitBooking","id":"b1","startsAt":"2024-05-02T08:00:00Z","endsAt":null,"unit":{"__typename":"Unit","id":"r1","name":"Room 1"}}],
      "pageInfo":{"__typename":"PageInfo","endCursor":null,"hasNextPage":false}}}}""")
    val booking = data.viewer!!.unitBookings!!.nodes!![0]!!
    // A null endsAt in the response stays null rather than going through the adapter.
    assertEquals(listOf("b1", t0, null, "r1"), listOf(booking.id, booking.startsAt, booking.endsAt, booking.unit.id))
    assertEquals(false, data.viewer!!.unitBookings!!.pageInfo!!.hasNextPage)
  }

  @Test
  fun getBookingParameter() {
    val op = GetBookingParameterQuery("r1")
    assertEquals("""{"unitId":"r1"}""", body(op)["variables"].toString())
    val data = parse(op, """{"units":{"__typename":"UnitConnection","nodes":[{"__typename":"Unit","id":"r1","bookableSetting":{"__typename":"BookableSetting",
      "durationMinimumInMinutes":15,"durationMaximumInMinutes":240,"maximumStartsAtOffsetInMinutes":null,"requiresEndsAt":true,"requiresActuator":false}}]}}""")
    // The null maximumStartsAtOffsetInMinutes stays null among the Int and Boolean settings.
    assertEquals(
      GetBookingParameterQuery.BookableSetting("BookableSetting", 15, 240, null, true, false),
      data.units.nodes!![0]!!.bookableSetting
    )
  }

  @Test
  fun getSchedule() {
    // dropLast(1) leaves out the last enum constant; the expected variables list the remaining
    // five names in declaration order.
    val op = GetScheduleQuery(unitId = "r1", endsAfter = t0, states = UnitBookingStateEnum.values().toList().dropLast(1), firstItemsPerPage = Input.fromNullable(50))
    assertEquals(
      """{"unitId":"r1","endsAfter":"2024-05-02T08:00:00Z","states":["PLANNED","ONGOING","CANCELLED","FINISHED","ENDED"],"firstItemsPerPage":50}""",
      body(op)["variables"].toString()
    )
    val data = parse(op, """{"units":{"__typename":"UnitConnection","nodes":[{"__typename":"Unit","id":"r1","unitBookings":{"__typename":"UnitBookingConnection",
      "pageInfo":{"__typename":"PageInfo","endCursor":"c9","hasNextPage":true},
      "nodes":[{"__typename":"UnitBooking","startsAt":"2024-05-02T08:00:00Z","endsAt":"2024-05-02T09:30:00Z","user":null}]}}]}}""")
    val bookings = data.units.nodes!![0]!!.unitBookings!!
    // A null user on a booking is kept as null in Node1.
    assertEquals(listOf(GetScheduleQuery.Node1("UnitBooking", t0, t1, null)), bookings.nodes)
    // The cursor for the next page comes from the connection's pageInfo.
    assertEquals("c9", bookings.pageInfo!!.endCursor)
  }
}
