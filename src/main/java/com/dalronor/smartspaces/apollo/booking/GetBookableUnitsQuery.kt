/*
 * Fetches one page of bookable units, each with its bookings in the requested states that end
 * after a given time, and maps the reply into nested data classes. The constructor's Input values
 * decide which paging and parent arguments are sent, while endsAfter and states are always sent.
 * composeRequestBody builds the request body from the operation. parse runs the reply through
 * SimpleOperationResponseParser into Data, which descends through Units, Node, UnitType,
 * UnitBookings, Node1, User and PageInfo. Lists and some nested objects are read and written
 * through helpers named after their owners, such as DataUnitsReader and UnitsNodesWriter. Each
 * page returns PageInfo.endCursor and hasNextPage, which can be passed in as afterCursor for the
 * next call.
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
 * One page of the bookable units below parentUnitIds, each with its bookings in the given states
 * that end after endsAfter (epoch milliseconds).
 */
class GetBookableUnitsQuery(
  val firstItemsPerPage: Input<Int> = Input.absent(),
  val lastItemsPerPage: Input<Int> = Input.absent(),
  val afterCursor: Input<String> = Input.absent(),
  val beforeCursor: Input<String> = Input.absent(),
  val endsAfter: Long,
  val states: List<UnitBookingStateEnum>,
  val parentUnitIds: Input<List<String>> = Input.absent()
) : Query<GetBookableUnitsQuery.Data, GetBookableUnitsQuery.Data, Operation.Variables> {
  /**
   * All four parse overloads meet here: ByteString input is copied into a Buffer first, and the
   * forms without adapters use ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The default request carries the full document text and does not ask for automatic persisted
   * queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * OPERATION_ID is a constant literal and is not derived from QUERY_DOCUMENT at runtime, so
   * editing the document text does not change it.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Marked JVM transient so it is skipped if the query object is serialized. It reads the
   * constructor properties of the enclosing query whenever valueMap or marshaller runs.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Insertion order follows the order of the variables in the document, and the paging and
    // parent values appear only when defined. For example, a query built with firstItemsPerPage =
    // Input.fromNullable(20) plus endsAfter and states gives three keys: firstItemsPerPage,
    // endsAfter and states.
    override fun valueMap(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
      if (firstItemsPerPage.defined) this["firstItemsPerPage"] = firstItemsPerPage.value
      if (lastItemsPerPage.defined) this["lastItemsPerPage"] = lastItemsPerPage.value
      if (afterCursor.defined) this["afterCursor"] = afterCursor.value
      if (beforeCursor.defined) this["beforeCursor"] = beforeCursor.value
      this["endsAfter"] = endsAfter
      // states is always sent, even when the list is empty. The document declares it as
      // [UnitBookingStateEnum!]!, and an empty list is a valid non-null value for that type.
      this["states"] = states
      if (parentUnitIds.defined) this["parentUnitIds"] = parentUnitIds.value
    }

    // The variable marshaller is given the query instance itself, not the map built by valueMap
    // above.
    override fun marshaller(): InputFieldMarshaller = GetBookableUnitsQueryVariablesMarshaller(this@GetBookableUnitsQuery)
  }

  override fun variables(): Operation.Variables = variables

  override fun wrapData(data: Data?): Data? = data

  /**
   * Mapping starts at Data.invoke, which requires the units object to be present.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  data class Data(
    val units: Units
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], units.marshaller())
    }

    companion object {
      /**
       * first, last, after, before and parentUnitIds are bound to the query's variables by name.
       * bookable is written as a fixed entry rather than through variable(), just as the document
       * passes bookable: true as a literal.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("units", "units", mapOf(
          "first" to variable("firstItemsPerPage"),
          "last" to variable("lastItemsPerPage"),
          "after" to variable("afterCursor"),
          "before" to variable("beforeCursor"),
          "parentUnitIds" to variable("parentUnitIds"),
          "bookable" to "true"
        ), false, null)
      )

      /**
       * units is the only field at the root and it is non-null, so a null result from the reader
       * makes the !! throw and the parse fail.
       */
      operator fun invoke(reader: ResponseReader): Data =
        Data(units = reader.readObject(RESPONSE_FIELDS[0], DataUnitsReader)!!)
    }
  }

  data class Units(
    val __typename: String,
    val nodes: List<Node?>?,
    val pageInfo: PageInfo?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeList(RESPONSE_FIELDS[1], nodes, UnitsNodesWriter)
      writer.writeObject(RESPONSE_FIELDS[2], pageInfo?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, true, null)
      )

      /**
       * List elements are read one at a time through UnitsNodesReader, and the !! on its result
       * throws if it returns null for an element. pageInfo is read through UnitsPageInfoReader
       * with the same !! inside its lambda.
       */
      operator fun invoke(reader: ResponseReader): Units = Units(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList(RESPONSE_FIELDS[1]) { UnitsNodesReader(it)!! },
        pageInfo = reader.readObject(RESPONSE_FIELDS[2]) { UnitsPageInfoReader(it)!! }
      )
    }
  }

  /**
   * A bookable unit; unitBookings holds the bookings that make it unavailable.
   */
  data class Node(
    val __typename: String,
    val id: String,
    val name: String,
    val externalIdentifier: String?,
    val unitType: UnitType?,
    val unitBookings: UnitBookings?
  ) {
    /**
     * The write order must mirror RESPONSE_FIELDS. id goes out through the ID adapter, and
     * externalIdentifier, unitType and unitBookings may be written as null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeString(RESPONSE_FIELDS[3], externalIdentifier)
      writer.writeObject(RESPONSE_FIELDS[4], unitType?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[5], unitBookings?.marshaller())
    }

    companion object {
      /**
       * unitBookings has its own argument map bound to endsAfter and states, so the bookings under
       * every unit on the page are filtered by the same two query variables.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forString("externalIdentifier", "externalIdentifier", null, true, null),
        ResponseField.forObject("unitType", "unitType", null, true, null),
        ResponseField.forObject("unitBookings", "unitBookings", mapOf(
          "endsAfter" to variable("endsAfter"),
          "states" to variable("states")
        ), true, null)
      )

      /**
       * Required fields use !!. externalIdentifier, unitType and unitBookings stay null when the
       * reply leaves them out, and the nested objects are read through NodeUnitTypeReader and
       * NodeUnitBookingsReader.
       */
      operator fun invoke(reader: ResponseReader): Node = Node(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2])!!,
        externalIdentifier = reader.readString(RESPONSE_FIELDS[3]),
        unitType = reader.readObject(RESPONSE_FIELDS[4], NodeUnitTypeReader),
        unitBookings = reader.readObject(RESPONSE_FIELDS[5], NodeUnitBookingsReader)
      )
    }
  }

  data class UnitType(
    val __typename: String,
    val name: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], name)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): UnitType = UnitType(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        name = reader.readString(RESPONSE_FIELDS[1])
      )
    }
  }

  /**
   * This is a wrapper object rather than a plain list: its nodes are the unit's bookings, and each
   * one is read as a Node1.
   */
  data class UnitBookings(
    val __typename: String,
    val nodes: List<Node1?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeList(RESPONSE_FIELDS[1], nodes, UnitBookingsNodesWriter)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      /**
       * As with Units.nodes, each element comes from UnitBookingsNodesReader and is forced
       * non-null with !!.
       */
      operator fun invoke(reader: ResponseReader): UnitBookings = UnitBookings(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList(RESPONSE_FIELDS[1]) { UnitBookingsNodesReader(it)!! }
      )
    }
  }

  /**
   * A booking of the unit; user is the one who booked it.
   */
  data class Node1(
    val __typename: String,
    val startsAt: Long,
    val endsAt: Long?,
    val user: User?
  ) {
    /**
     * startsAt and endsAt are written through the adapter registered for
     * CustomType.ISO8601DATETIME, which does the conversion between the Long and the value sent
     * over the wire.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, startsAt)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, endsAt)
      writer.writeObject(RESPONSE_FIELDS[3], user?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("startsAt", "startsAt", null, false, CustomType.ISO8601DATETIME, null),
        ResponseField.forCustomType("endsAt", "endsAt", null, true, CustomType.ISO8601DATETIME, null),
        ResponseField.forObject("user", "user", null, true, null)
      )

      /**
       * A booking without an end arrives with endsAt null and is kept. startsAt is required, so
       * the !! throws if it is missing, and user is read through Node1UserReader.
       */
      operator fun invoke(reader: ResponseReader): Node1 = Node1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        startsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        endsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField),
        user = reader.readObject(RESPONSE_FIELDS[3], Node1UserReader)
      )
    }
  }

  data class User(
    val __typename: String,
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      operator fun invoke(reader: ResponseReader): User = User(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      )
    }
  }

  /**
   * Paging state for the page just read: endCursor is nullable, while hasNextPage is always
   * present in a successful parse.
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
       * hasNextPage is non-null in the table and is read with !!, so a reply without it fails the
       * parse.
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
     * Builds the argument placeholder used in the field tables, a map with kind set to Variable
     * and variableName set to the given name, for example variableName endsAfter.
     */
    private fun variable(name: String) = mapOf("kind" to "Variable", "variableName" to name)

    const val OPERATION_ID: String = "5eff121a66acbedd72c0256fd131d2aaa15a3f0ce9b6cd8896a275a430373bcc"

    /**
     * The declared variable types set the rules for the inputs. endsAfter and states are non-null,
     * states and parentUnitIds may hold only non-null items, and the four paging values may be
     * left out.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query GetBookableUnits(${'$'}firstItemsPerPage: Int, ${'$'}lastItemsPerPage: Int, ${'$'}afterCursor: String, ${'$'}beforeCursor: String, ${'$'}endsAfter: ISO8601DateTime!, ${'$'}states: [UnitBookingStateEnum!]!, ${'$'}parentUnitIds: [ID!]) {
      |  units(first: ${'$'}firstItemsPerPage, last: ${'$'}lastItemsPerPage, after: ${'$'}afterCursor, before: ${'$'}beforeCursor, parentUnitIds: ${'$'}parentUnitIds, bookable: true) {
      |    __typename
      |    nodes {
      |      __typename
      |      id
      |      name
      |      externalIdentifier
      |      unitType {
      |        __typename
      |        name
      |      }
      |      unitBookings(endsAfter: ${'$'}endsAfter, states: ${'$'}states) {
      |        __typename
      |        nodes {
      |          __typename
      |          startsAt
      |          endsAt
      |          user {
      |            __typename
      |            id
      |          }
      |        }
      |      }
      |    }
      |    pageInfo {
      |      __typename
      |      endCursor
      |      hasNextPage
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Returned by name(); the string GetBookableUnits is the same as the operation name in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetBookableUnits"
    }
  }
}
