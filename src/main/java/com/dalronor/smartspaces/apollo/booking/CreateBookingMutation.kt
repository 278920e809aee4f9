/*
 * Sends one booking request for a unit and turns the server's reply into typed objects. A caller
 * builds the mutation with a unit ID, a start time and an optional end. The variables object feeds
 * those values into the request body built by OperationRequestBodyComposer, together with
 * QUERY_DOCUMENT and OPERATION_ID. On the way back, parse hands the bytes to
 * SimpleOperationResponseParser, which reaches responseFieldMapper, and from there each nested
 * class reads its own fields through its companion invoke. The marshaller methods walk the same
 * field tables in the other direction, and each class keeps its table, reader and writer in one
 * index order.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.dalronor.smartspaces.apollo.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Books unitId from startsAt until endsAt (epoch milliseconds); endsAt may be left out where the
 * unit does not require an end.
 */
class CreateBookingMutation(
  val unitId: String,
  val startsAt: Long,
  val endsAt: Input<Long> = Input.absent()
) : Mutation<CreateBookingMutation.Data, CreateBookingMutation.Data, Operation.Variables> {
  /**
   * Every parse overload ends here: the ByteString forms first wrap their bytes in a Buffer, and
   * the forms without adapters fall back to ScalarTypeAdapters.DEFAULT before delegating.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The default request carries the full document text and does not ask for automatic persisted
   * queries; the three-argument overload lets the caller choose both flags.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  /**
   * The parsed Data is passed through unchanged, which is why the first two type parameters of the
   * mutation are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Response reading starts here: the mapper hands the root reader to Data.invoke, which reads
   * down through ViewerBookUnit, UnitBooking and Unit.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Marked JVM transient so it is skipped if the operation object is serialized. The anonymous
   * object reads unitId, startsAt and endsAt from the enclosing mutation each time it is used.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // LinkedHashMap keeps insertion order, so entries come out as unitId, startsAt, then endsAt.
    override fun valueMap(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
      this["unitId"] = unitId
      this["startsAt"] = startsAt
      // An absent endsAt adds no key at all, while an Input built from a null value counts as
      // defined and adds endsAt mapped to null. For example, Input.absent() gives a two-entry map
      // and Input.fromNullable(null) gives a three-entry one.
      if (endsAt.defined) this["endsAt"] = endsAt.value
    }

    // Each value is written through the adapter registered for CustomType.ID or
    // CustomType.ISO8601DATETIME. How a Long becomes the ISO8601DateTime declared in the document
    // therefore depends on the ScalarTypeAdapters passed to composeRequestBody.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("unitId", CustomType.ID, unitId)
      writer.writeCustom("startsAt", CustomType.ISO8601DATETIME, startsAt)
      // The same rule as valueMap applies: an absent endsAt is left out of the written variables
      // entirely rather than written as null.
      if (endsAt.defined) writer.writeCustom("endsAt", CustomType.ISO8601DATETIME, endsAt.value)
    }
  }

  /**
   * Root of the response. viewerBookUnit is marked optional in the field table, so a null field
   * yields Data(null) instead of a parse failure.
   */
  data class Data(
    val viewerBookUnit: ViewerBookUnit?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], viewerBookUnit?.marshaller())
    }

    companion object {
      /**
       * The argument map ties the field to the operation variables through variable(), and the
       * names must match the variables in QUERY_DOCUMENT. endsAt is listed even when the caller
       * left that variable absent.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("viewerBookUnit", "viewerBookUnit", mapOf(
          "unitId" to variable("unitId"),
          "startsAt" to variable("startsAt"),
          "endsAt" to variable("endsAt")
        ), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        viewerBookUnit = reader.readObject(RESPONSE_FIELDS[0]) { ViewerBookUnit(it) }
      )
    }
  }

  /**
   * unitBooking is null when the unit could not be booked.
   */
  data class ViewerBookUnit(
    val __typename: String,
    val unitBooking: UnitBooking?,
    val unit: Unit
  ) {
    /**
     * Fields are written in the index order of RESPONSE_FIELDS. A null unitBooking is written as a
     * null object, while unit is non-null and is always marshalled.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], unitBooking?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[2], unit.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("unitBooking", "unitBooking", null, true, null),
        ResponseField.forObject("unit", "unit", null, false, null)
      )

      /**
       * __typename and unit are required, so the !! throws if the reader returns null for either
       * and parsing of the whole response fails. A missing unitBooking simply becomes null.
       */
      operator fun invoke(reader: ResponseReader): ViewerBookUnit = ViewerBookUnit(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        unitBooking = reader.readObject(RESPONSE_FIELDS[1]) { UnitBooking(it) },
        unit = reader.readObject(RESPONSE_FIELDS[2]) { Unit(it) }!!
      )
    }
  }

  data class UnitBooking(
    val __typename: String,
    val id: String,
    val startsAt: Long,
    val endsAt: Long?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // These casts to CustomTypeField hold only because the matching table entries are built with
      // forCustomType; switching an entry to forString would make the cast fail at runtime.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, startsAt)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, endsAt)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("startsAt", "startsAt", null, false, CustomType.ISO8601DATETIME, null),
        ResponseField.forCustomType("endsAt", "endsAt", null, true, CustomType.ISO8601DATETIME, null)
      )

      /**
       * endsAt is the only field read without !!, in line with its optional flag in the table, so
       * a booking without an end is kept with endsAt null.
       */
      operator fun invoke(reader: ResponseReader): UnitBooking = UnitBooking(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        startsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        endsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
      )
    }
  }

  /**
   * Inside CreateBookingMutation this name shadows kotlin.Unit, so every bare Unit in this class
   * refers to this data class.
   */
  data class Unit(
    val __typename: String,
    val id: String,
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Unit = Unit(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2])!!
      )
    }
  }

  companion object {
    /**
     * Builds the argument placeholder used in the field tables. For example, variable("unitId")
     * gives a map with kind set to Variable and variableName set to unitId.
     */
    private fun variable(name: String) = mapOf("kind" to "Variable", "variableName" to name)

    /**
     * This is a literal constant returned by operationId(); nothing here recomputes it or checks
     * it against QUERY_DOCUMENT, so editing the document leaves it unchanged.
     */
    const val OPERATION_ID: String = "340aeea318ccaa7e92c163c1d02c5bc1a37ceda2e5492bdb957a322863ad1e9d"

    /**
     * trimMargin strips the leading | markers and the minifier then collapses the whitespace. The
     * ${'$'} escapes put literal dollar signs into the GraphQL variable names.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |mutation CreateBooking(${'$'}unitId: ID!, ${'$'}startsAt: ISO8601DateTime!, ${'$'}endsAt: ISO8601DateTime) {
      |  viewerBookUnit(unitId: ${'$'}unitId, startsAt: ${'$'}startsAt, endsAt: ${'$'}endsAt) {
      |    __typename
      |    unitBooking {
      |      __typename
      |      id
      |      startsAt
      |      endsAt
      |    }
      |    unit {
      |      __typename
      |      id
      |      name
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Returned by name(); the string CreateBooking is the same as the operation name in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateBooking"
    }
  }
}
