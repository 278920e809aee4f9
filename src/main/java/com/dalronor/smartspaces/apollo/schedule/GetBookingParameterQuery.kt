/*
 * Defines a GraphQL query that fetches the bookable settings of a single unit and turns the reply
 * into plain data classes through the Apollo runtime. The one unitId becomes both the request
 * variable and, wrapped in a one-element list, the ids argument of units.
 * OperationRequestBodyComposer sends QUERY_DOCUMENT with that variable.
 * SimpleOperationResponseParser rebuilds Data, Units, Node and BookableSetting from the reply,
 * each by indexing its own RESPONSE_FIELDS array from its reader and marshaller.
 */
package com.dalronor.smartspaces.apollo.schedule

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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The booking settings of one unit.
 */
class GetBookingParameterQuery(
  val unitId: String
) : Query<GetBookingParameterQuery.Data, GetBookingParameterQuery.Data, Operation.Variables> {
  /**
   * Every parse overload ends here, with the given adapters converting the ID custom scalar while
   * Data is built through responseFieldMapper.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is copied into a fresh okio Buffer so the BufferedSource overload can read it.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Falls back to ScalarTypeAdapters.DEFAULT; pass adapters explicitly if a custom one for
   * CustomType.ID is needed.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * false and true ask for no automatic persisted query and for the full document in the body.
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
   * Returns the one variables object created with the query, which reads unitId on each call.
   */
  override fun variables(): Operation.Variables = variables

  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // unitId is required, so unlike the paged queries the map always has exactly one entry.
    override fun valueMap(): Map<String, Any?> = mapOf("unitId" to unitId)

    // Written as CustomType.ID because the document declares $unitId as ID!; the name must match
    // both the document and the variable("unitId") reference in Data.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("unitId", CustomType.ID, unitId)
    }
  }

  /**
   * units is non-null here, so a reply without it fails in the reader below instead of producing
   * Data.
   */
  data class Data(
    val units: Units
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], units.marshaller())
    }

    companion object {
      /**
       * The ids argument is a list literal that holds one variable reference, which mirrors
       * units(ids: [$unitId]) in the document.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("units", "units", mapOf("ids" to listOf(variable("unitId"))), false, null)
      )

      /**
       * The !! throws NullPointerException when the reply has no units object.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        units = reader.readObject(RESPONSE_FIELDS[0]) { Units(it) }!!
      )
    }
  }

  /**
   * Although one id is asked for, the type admits a null list, an empty one, several entries or
   * null entries, so callers must handle each before reading a setting.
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

      /**
       * __typename is required; nodes is read in reply order, with each entry built by Node's
       * reader or left null.
       */
      operator fun invoke(reader: ResponseReader): Units = Units(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList(RESPONSE_FIELDS[1]) { item -> item.readObject { Node(it) } }
      )
    }
  }

  data class Node(
    val __typename: String,
    val id: String,
    val bookableSetting: BookableSetting?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      // bookableSetting is nullable, so a unit without settings writes a null object and reads
      // back as null.
      writer.writeObject(RESPONSE_FIELDS[2], bookableSetting?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("bookableSetting", "bookableSetting", null, true, null)
      )

      /**
       * A missing __typename or id throws NullPointerException through !!, while a missing
       * bookableSetting is kept as null.
       */
      operator fun invoke(reader: ResponseReader): Node = Node(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        bookableSetting = reader.readObject(RESPONSE_FIELDS[2]) { BookableSetting(it) }
      )
    }
  }

  /**
   * Durations and the start offset are whole minutes; a null one sets no limit.
   */
  data class BookableSetting(
    val __typename: String,
    val durationMinimumInMinutes: Int?,
    val durationMaximumInMinutes: Int?,
    val maximumStartsAtOffsetInMinutes: Int?,
    val requiresEndsAt: Boolean?,
    val requiresActuator: Boolean?
  ) {
    /**
     * Each value is written as is, including null, since every field except __typename is declared
     * optional.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeInt(RESPONSE_FIELDS[1], durationMinimumInMinutes)
      writer.writeInt(RESPONSE_FIELDS[2], durationMaximumInMinutes)
      writer.writeInt(RESPONSE_FIELDS[3], maximumStartsAtOffsetInMinutes)
      writer.writeBoolean(RESPONSE_FIELDS[4], requiresEndsAt)
      writer.writeBoolean(RESPONSE_FIELDS[5], requiresActuator)
    }

    /**
     * All five setting fields are optional in RESPONSE_FIELDS, matching the nullable Int and
     * Boolean properties.
     */
    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("durationMinimumInMinutes", "durationMinimumInMinutes", null, true, null),
        ResponseField.forInt("durationMaximumInMinutes", "durationMaximumInMinutes", null, true, null),
        ResponseField.forInt("maximumStartsAtOffsetInMinutes", "maximumStartsAtOffsetInMinutes", null, true, null),
        ResponseField.forBoolean("requiresEndsAt", "requiresEndsAt", null, true, null),
        ResponseField.forBoolean("requiresActuator", "requiresActuator", null, true, null)
      )

      /**
       * Only __typename uses !!; the Int and Boolean readers return null for missing values, which
       * the class comment treats as no limit.
       */
      operator fun invoke(reader: ResponseReader): BookableSetting = BookableSetting(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        durationMinimumInMinutes = reader.readInt(RESPONSE_FIELDS[1]),
        durationMaximumInMinutes = reader.readInt(RESPONSE_FIELDS[2]),
        maximumStartsAtOffsetInMinutes = reader.readInt(RESPONSE_FIELDS[3]),
        requiresEndsAt = reader.readBoolean(RESPONSE_FIELDS[4]),
        requiresActuator = reader.readBoolean(RESPONSE_FIELDS[5])
      )
    }
  }

  companion object {
    /**
     * Gives kind Variable and variableName for the name given; Apollo resolves it against the
     * variable values by that name.
     */
    private fun variable(name: String) = mapOf("kind" to "Variable", "variableName" to name)

    /**
     * Returned by operationId() and passed to OperationRequestBodyComposer along with the
     * variables.
     */
    const val OPERATION_ID: String = "4942e2df30575dbdf8c0d21e0f08b12a455fa9068a7576bfdd37e86be52896ed"

    /**
     * The | margins are removed by trimMargin before minifying; ${'$'} puts a literal dollar sign
     * into the Kotlin string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query GetBookingParameter(${'$'}unitId: ID!) {
      |  units(ids: [${'$'}unitId]) {
      |    __typename
      |    nodes {
      |      __typename
      |      id
      |      bookableSetting {
      |        __typename
      |        durationMinimumInMinutes
      |        durationMaximumInMinutes
      |        maximumStartsAtOffsetInMinutes
      |        requiresEndsAt
      |        requiresActuator
      |      }
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Must match the operation name GetBookingParameter declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetBookingParameter"
    }
  }
}
