/*
 * Defines a GraphQL query for one page of the viewer's unit bookings, with everything the Apollo
 * runtime needs to send it and read its reply. The constructor arguments become request variables
 * through the private variables object, whose valueMap and marshaller both leave out any Input
 * that is absent. composeRequestBody hands the query to OperationRequestBodyComposer together with
 * QUERY_DOCUMENT, OPERATION_ID and those variables. parse hands the reply to
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data and, from it, the
 * nested Viewer, UnitBookings, Node, Unit and PageInfo readers. Each nested type keeps a
 * RESPONSE_FIELDS array that its reader and marshaller index by position, so the array order and
 * those indexes must change together.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.dalronor.smartspaces.apollo.type.UnitBookingStateEnum
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * One page of the viewer's bookings in the given states that end after endsAfter and, when given,
 * start before startsBefore (epoch milliseconds).
 */
class GetBookingsQuery(
  val endsAfter: Long,
  val startsBefore: Input<Long> = Input.absent(),
  val states: List<UnitBookingStateEnum>,
  val firstItemsPerPage: Input<Int> = Input.absent(),
  val afterCursor: Input<String> = Input.absent()
) : Query<GetBookingsQuery.Data, GetBookingsQuery.Data, Operation.Variables> {
  /**
   * Every parse overload ends here: SimpleOperationResponseParser reads the JSON reply and builds
   * Data through responseFieldMapper, converting custom scalars such as ISO8601DATETIME with the
   * adapters given.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is written into a fresh okio Buffer so the BufferedSource overload above can
   * read it.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT; to have an adapter registered for CustomType.ISO8601DATETIME
   * applied, call the overload that takes adapters instead.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The arguments false, true mean no automatic persisted query and the full query document is
   * included in the body.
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

  /**
   * Returns the one variables object created with the query; since every constructor property is a
   * val, its values cannot change afterwards.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * Data serves as both the operation data and the wrapped result, so it is passed through
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A LinkedHashMap keeps insertion order, so the present keys come out as endsAfter,
    // startsBefore, states, firstItemsPerPage, afterCursor.
    override fun valueMap(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
      this["endsAfter"] = endsAfter
      // Input.absent() leaves the key out entirely, while a defined Input holding null adds the
      // key with a null value; with only endsAfter and states given, the map has two entries.
      if (startsBefore.defined) this["startsBefore"] = startsBefore.value
      this["states"] = states
      if (firstItemsPerPage.defined) this["firstItemsPerPage"] = firstItemsPerPage.value
      if (afterCursor.defined) this["afterCursor"] = afterCursor.value
    }

    // Must write the same variables under the same conditions as valueMap, and its names must
    // match the $ variables in QUERY_DOCUMENT and the variable(...) references in Viewer's
    // RESPONSE_FIELDS.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("endsAfter", CustomType.ISO8601DATETIME, endsAfter)
      if (startsBefore.defined) writer.writeCustom("startsBefore", CustomType.ISO8601DATETIME, startsBefore.value)
      // Each enum is written as its rawValue, in list order; an empty list is still written as an
      // empty list, which the non-null states declaration in the document requires.
      writer.writeList("states") { listItemWriter -> states.forEach { listItemWriter.writeString(it.rawValue) } }
      if (firstItemsPerPage.defined) writer.writeInt("firstItemsPerPage", firstItemsPerPage.value)
      if (afterCursor.defined) writer.writeString("afterCursor", afterCursor.value)
    }
  }

  /**
   * viewer is nullable, so a reply whose viewer is null parses to Data(null) instead of failing.
   */
  data class Data(
    val viewer: Viewer?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("viewer", "viewer", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        viewer = reader.readObject(RESPONSE_FIELDS[0]) { Viewer(it) }
      )
    }
  }

  data class Viewer(
    val __typename: String,
    val unitBookings: UnitBookings?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], unitBookings?.marshaller())
    }

    companion object {
      /**
       * The arguments of unitBookings refer to query variables by name. The GraphQL argument first
       * takes the variable firstItemsPerPage and after takes afterCursor, so renaming a variable
       * means changing this map, the variables object and QUERY_DOCUMENT together.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("unitBookings", "unitBookings", mapOf(
          "endsAfter" to variable("endsAfter"),
          "startsBefore" to variable("startsBefore"),
          "states" to variable("states"),
          "first" to variable("firstItemsPerPage"),
          "after" to variable("afterCursor")
        ), true, null)
      )

      /**
       * The !! throws NullPointerException if the reply has no __typename; unitBookings may be
       * null.
       */
      operator fun invoke(reader: ResponseReader): Viewer = Viewer(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        unitBookings = reader.readObject(RESPONSE_FIELDS[1]) { UnitBookings(it) }
      )
    }
  }

  data class UnitBookings(
    val __typename: String,
    val nodes: List<Node?>?,
    val pageInfo: PageInfo?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Both the list and its entries are nullable: a null list is passed on as null, and a null
      // entry is written as a null object.
      writer.writeList(RESPONSE_FIELDS[1], nodes) { items, listItemWriter ->
        items?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
      writer.writeObject(RESPONSE_FIELDS[2], pageInfo?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, true, null)
      )

      /**
       * nodes keeps the order of the reply, and each entry is built by Node's reader or left null.
       */
      operator fun invoke(reader: ResponseReader): UnitBookings = UnitBookings(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList(RESPONSE_FIELDS[1]) { item -> item.readObject { Node(it) } },
        pageInfo = reader.readObject(RESPONSE_FIELDS[2]) { PageInfo(it) }
      )
    }
  }

  data class Node(
    val __typename: String,
    val id: String,
    val startsAt: Long,
    val endsAt: Long?,
    val unit: Unit
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The casts are needed because writeCustom takes a CustomTypeField while RESPONSE_FIELDS is
      // typed as ResponseField; they hold only because indexes 1 to 3 are built with
      // forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, startsAt)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, endsAt)
      writer.writeObject(RESPONSE_FIELDS[4], unit.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("startsAt", "startsAt", null, false, CustomType.ISO8601DATETIME, null),
        ResponseField.forCustomType("endsAt", "endsAt", null, true, CustomType.ISO8601DATETIME, null),
        ResponseField.forObject("unit", "unit", null, false, null)
      )

      /**
       * A missing __typename, id, startsAt or unit makes the matching !! throw
       * NullPointerException from this reader; only endsAt may be null.
       */
      operator fun invoke(reader: ResponseReader): Node = Node(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        startsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!,
        endsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField),
        unit = reader.readObject(RESPONSE_FIELDS[4]) { Unit(it) }!!
      )
    }
  }

  /**
   * Inside GetBookingsQuery the name Unit refers to this data class and not to kotlin.Unit, which
   * is why Node.unit and Node's reader build this type.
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

  /**
   * These fields follow the cursor-connection pattern that the query's first and after arguments
   * use: while hasNextPage is true, endCursor is the value to pass as afterCursor to request the
   * following page.
   */
  data class PageInfo(
    val __typename: String,
    val endCursor: String?,
    val hasNextPage: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], endCursor)
      writer.writeBoolean(RESPONSE_FIELDS[2], hasNextPage)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("endCursor", "endCursor", null, true, null),
        ResponseField.forBoolean("hasNextPage", "hasNextPage", null, false, null)
      )

      /**
       * hasNextPage is required, so its !! throws if it is missing, while a null endCursor is kept
       * as null.
       */
      operator fun invoke(reader: ResponseReader): PageInfo = PageInfo(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        endCursor = reader.readString(RESPONSE_FIELDS[1]),
        hasNextPage = reader.readBoolean(RESPONSE_FIELDS[2])!!
      )
    }
  }

  companion object {
    /**
     * Builds the argument reference that Apollo resolves against the variable values by name;
     * variable("afterCursor") gives kind Variable and variableName afterCursor.
     */
    private fun variable(name: String) = mapOf("kind" to "Variable", "variableName" to name)

    /**
     * Returned by operationId() and passed to OperationRequestBodyComposer along with the
     * variables.
     */
    const val OPERATION_ID: String = "f07a9d53427578410340c314bae2bd6893c7a7482cfb16123dded8cd0464fc82"

    /**
     * The text is written with | margins that trimMargin strips before minifying; ${'$'} puts a
     * literal dollar sign into the Kotlin string for each GraphQL variable.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query GetBookings(${'$'}endsAfter: ISO8601DateTime!, ${'$'}startsBefore: ISO8601DateTime, ${'$'}states: [UnitBookingStateEnum!]!, ${'$'}firstItemsPerPage: Int, ${'$'}afterCursor: String) {
      |  viewer {
      |    __typename
      |    unitBookings(endsAfter: ${'$'}endsAfter, startsBefore: ${'$'}startsBefore, states: ${'$'}states, first: ${'$'}firstItemsPerPage, after: ${'$'}afterCursor) {
      |      __typename
      |      nodes {
      |        __typename
      |        id
      |        startsAt
      |        endsAt
      |        unit {
      |          __typename
      |          id
      |          name
      |        }
      |      }
      |      pageInfo {
      |        __typename
      |        endCursor
      |        hasNextPage
      |      }
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Its name must match the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetBookings"
    }
  }
}
