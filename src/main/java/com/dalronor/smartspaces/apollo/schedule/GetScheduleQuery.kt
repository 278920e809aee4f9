/*
 * Defines a GraphQL query for one page of a single unit's bookings, with who booked each, read and
 * written through the Apollo runtime. The constructor arguments become request variables through
 * the private variables object; unitId selects the unit through units(ids: [...]), and the other
 * variables feed the unitBookings arguments nested under that unit. OperationRequestBodyComposer
 * sends QUERY_DOCUMENT with those variables. SimpleOperationResponseParser rebuilds Data, Units,
 * Node, UnitBookings, Node1, User and PageInfo from the reply. Each type's reader and marshaller
 * index its own RESPONSE_FIELDS by position, so the array order and those indexes must change
 * together.
 */
package com.dalronor.smartspaces.apollo.schedule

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
 * One page of the bookings of unitId in the given states that end after endsAfter and, when
 * given, start before startsBefore (epoch milliseconds).
 */
class GetScheduleQuery(
  val unitId: String,
  val endsAfter: Long,
  val startsBefore: Input<Long> = Input.absent(),
  val states: List<UnitBookingStateEnum>,
  val firstItemsPerPage: Input<Int> = Input.absent(),
  val afterCursor: Input<String> = Input.absent()
) : Query<GetScheduleQuery.Data, GetScheduleQuery.Data, Operation.Variables> {
  /**
   * Every parse overload ends here: the reply is read into Data through responseFieldMapper, with
   * the given adapters converting the ID and ISO8601DATETIME scalars.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is written into a fresh okio Buffer so the BufferedSource overload can read it.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT; to have adapters registered for the ISO8601DATETIME-to-Long
   * mapping applied, call the overload that takes them.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * false and true mean no automatic persisted query and the full query document included.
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
   * Returns the one variables object created with the query; every constructor property is a val,
   * so the values stay fixed.
   */
  override fun variables(): Operation.Variables = variables

  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The insertion order is unitId, endsAfter, startsBefore, states, firstItemsPerPage,
    // afterCursor, with absent Inputs left out; given only the three required values, the map has
    // three entries.
    override fun valueMap(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
      this["unitId"] = unitId
      this["endsAfter"] = endsAfter
      // An absent Input drops the key, while a defined Input holding null adds the key with a null
      // value.
      if (startsBefore.defined) this["startsBefore"] = startsBefore.value
      this["states"] = states
      if (firstItemsPerPage.defined) this["firstItemsPerPage"] = firstItemsPerPage.value
      if (afterCursor.defined) this["afterCursor"] = afterCursor.value
    }

    // Must write the same names under the same conditions as valueMap; a variable written here but
    // missing from valueMap, or the reverse, would make the request and the argument resolution
    // disagree.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("unitId", CustomType.ID, unitId)
      // The Long is turned into ISO8601DateTime text by the adapter for CustomType.ISO8601DATETIME
      // in the ScalarTypeAdapters given to composeRequestBody.
      writer.writeCustom("endsAfter", CustomType.ISO8601DATETIME, endsAfter)
      if (startsBefore.defined) writer.writeCustom("startsBefore", CustomType.ISO8601DATETIME, startsBefore.value)
      // Enums go out as their rawValue strings in list order; an empty list is still written, as
      // the document declares states non-null.
      writer.writeList("states") { listItemWriter -> states.forEach { listItemWriter.writeString(it.rawValue) } }
      if (firstItemsPerPage.defined) writer.writeInt("firstItemsPerPage", firstItemsPerPage.value)
      if (afterCursor.defined) writer.writeString("afterCursor", afterCursor.value)
    }
  }

  /**
   * units is non-null, so a reply without it fails in the reader below.
   */
  data class Data(
    val units: Units
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], units.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("units", "units", mapOf("ids" to listOf(variable("unitId"))), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        units = reader.readObject(RESPONSE_FIELDS[0]) { Units(it) }!!
      )
    }
  }

  /**
   * One id is requested, yet nodes may be null, empty, or hold several or null entries; the
   * bookings live under each Node.
   */
  data class Units(
    val __typename: String,
    val nodes: List<Node?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // A null list stays null and a null entry is written as a null object.
      writer.writeList(RESPONSE_FIELDS[1], nodes) { items, listItemWriter ->
        items?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Units = Units(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList(RESPONSE_FIELDS[1]) { item -> item.readObject { Node(it) } }
      )
    }
  }

  /**
   * unitBookings is nullable, so a unit whose bookings come back null still parses.
   */
  data class Node(
    val __typename: String,
    val id: String,
    val unitBookings: UnitBookings?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], unitBookings?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("unitBookings", "unitBookings", mapOf(
          "endsAfter" to variable("endsAfter"),
          "startsBefore" to variable("startsBefore"),
          "states" to variable("states"),
          "first" to variable("firstItemsPerPage"),
          "after" to variable("afterCursor")
        ), true, null)
      )

      /**
       * A missing __typename or id throws NullPointerException through !!, while unitBookings may
       * be null.
       */
      operator fun invoke(reader: ResponseReader): Node = Node(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        unitBookings = reader.readObject(RESPONSE_FIELDS[2]) { UnitBookings(it) }
      )
    }
  }

  /**
   * As in a cursor connection, while hasNextPage is true the endCursor in pageInfo is the value to
   * pass as afterCursor for the next page of this unit's bookings.
   */
  data class UnitBookings(
    val __typename: String,
    val pageInfo: PageInfo?,
    val nodes: List<Node1?>?
  ) {
    /**
     * pageInfo is written before nodes, following the order of RESPONSE_FIELDS and the document.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], pageInfo?.marshaller())
      writer.writeList(RESPONSE_FIELDS[2], nodes) { items, listItemWriter ->
        items?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, true, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      /**
       * pageInfo and nodes may both be null; each booking entry is built by Node1's reader or left
       * null.
       */
      operator fun invoke(reader: ResponseReader): UnitBookings = UnitBookings(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        pageInfo = reader.readObject(RESPONSE_FIELDS[1]) { PageInfo(it) },
        nodes = reader.readList(RESPONSE_FIELDS[2]) { item -> item.readObject { Node1(it) } }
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
     * The casts to CustomTypeField hold because indexes 1 and 2 are built with forCustomType; a
     * null endsAt is written as null.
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
       * startsAt is required, so a missing one throws NullPointerException through !!; endsAt and
       * user may be null.
       */
      operator fun invoke(reader: ResponseReader): Node1 = Node1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        startsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        endsAt = reader.readCustomType<Long>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField),
        user = reader.readObject(RESPONSE_FIELDS[3]) { User(it) }
      )
    }
  }

  /**
   * Carries only the id of the user, as the document selects nothing else.
   */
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

      /**
       * Both fields are required, so a missing __typename or id throws NullPointerException
       * through !!.
       */
      operator fun invoke(reader: ResponseReader): User = User(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      )
    }
  }

  data class PageInfo(
    val __typename: String,
    val endCursor: String?,
    val hasNextPage: Boolean
  ) {
    /**
     * endCursor may be written as null, while hasNextPage is always a non-null Boolean.
     */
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
       * hasNextPage is required and throws through !! when missing, while a null endCursor is
       * kept.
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
     * Builds the kind Variable / variableName map that Apollo resolves against the variable values
     * by name.
     */
    private fun variable(name: String) = mapOf("kind" to "Variable", "variableName" to name)

    /**
     * Returned by operationId() and passed to OperationRequestBodyComposer along with the
     * variables.
     */
    const val OPERATION_ID: String = "14717ddb7144b1cbee1e1c0f7fcfa39bf53c8b7a608d2ac0a2ec83d12a2c877a"

    /**
     * The | margins are stripped by trimMargin before minifying; ${'$'} puts a literal dollar sign
     * into the Kotlin string for each GraphQL variable.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query GetSchedule(${'$'}unitId: ID!, ${'$'}endsAfter: ISO8601DateTime!, ${'$'}startsBefore: ISO8601DateTime, ${'$'}states: [UnitBookingStateEnum!]!, ${'$'}firstItemsPerPage: Int, ${'$'}afterCursor: String) {
      |  units(ids: [${'$'}unitId]) {
      |    __typename
      |    nodes {
      |      __typename
      |      id
      |      unitBookings(endsAfter: ${'$'}endsAfter, startsBefore: ${'$'}startsBefore, states: ${'$'}states, first: ${'$'}firstItemsPerPage, after: ${'$'}afterCursor) {
      |        __typename
      |        pageInfo {
      |          __typename
      |          endCursor
      |          hasNextPage
      |        }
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
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Must match the operation name GetSchedule declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetSchedule"
    }
  }
}
