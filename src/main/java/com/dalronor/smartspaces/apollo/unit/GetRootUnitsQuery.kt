/*
 * Defines the GetRootUnits GraphQL query, which asks for the root units with each node's id and
 * name, and turns the JSON response into typed objects. Parsing passes raw bytes through
 * SimpleOperationResponseParser to responseFieldMapper. That mapper builds Data, then Units, then
 * each Node, and each reads its own RESPONSE_FIELDS by index. Each marshaller writes the same
 * fields back through a ResponseWriter, so names and order must agree between reading and writing.
 * The query takes no variables, and OperationRequestBodyComposer builds request bodies.
 */
package com.dalronor.smartspaces.apollo.unit

import com.dalronor.smartspaces.apollo.type.CustomType
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

class GetRootUnitsQuery : Query<GetRootUnitsQuery.Data, GetRootUnitsQuery.Data, Operation.Variables> {
  /**
   * Callers can pass explicit adapters to supply their own conversions for custom scalars such as
   * ID. The other overloads fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a fresh okio Buffer so this overload reuses the stream parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The default body does not set the automatic persisted query flag, but it does include the full
   * query document.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun operationId(): String = "794e1e1d00ad8783fb52273f887f070c25a94cc931d4d58f7104748606a6efc9"

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Returns data as is, because this operation's parsed and wrapped data types are the same class.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    // Delegates to Data's companion invoke, which starts the nested read from Data down to each
    // Node.
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun name(): OperationName = OPERATION_NAME

  class Data(
    val units: Units
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // Writes units under the same ResponseField used for reading, so a marshalled Data keeps
        // the shape it was parsed from.
        writer.writeObject(RESPONSE_FIELDS[0], units.marshaller())
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Data) return false

      if (units != other.units) return false

      return true
    }

    override fun hashCode(): Int {
      var result = units.hashCode()
      return result
    }

    override fun toString() = "Data(units=$units)"

    companion object {
      // Root "units" field, requested with the argument roots: true
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject(
        "units",
        "units",
        mapOf<String, Any>(
        "roots" to "true"
        ),
        false,
        null
        )
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The field is declared non-nullable, so a missing or null units object throws
        // NullPointerException here.
        val units = reader.readObject<Units>(RESPONSE_FIELDS[0]) { reader ->
                Units.invoke(reader)
        }!!

        return Data(
          units = units
        )
      }
    }
  }

  /**
   * Connection wrapper holding the type name and a list of nodes. Both the list and each of its
   * entries may be null.
   */
  class Units(
    val __typename: String,
    val nodes: List<Node?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // Null entries are written as null objects, which keeps list positions. If the whole list
        // is null, the lambda writes no items.
        writer.writeList(RESPONSE_FIELDS[1], nodes) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value?.marshaller())
          }
        }
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Units) return false

      if (__typename != other.__typename) return false
      if (nodes != other.nodes) return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      // A null nodes list contributes 0, so two Units with the same type name and null nodes hash
      // alike.
      result = 31 * result + (nodes?.hashCode() ?: 0)
      return result
    }

    override fun toString() = "Units(__typename=$__typename, nodes=$nodes)"

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Units {
        // __typename is non-nullable, so a missing value fails here with NullPointerException.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Each list item is read as a nested Node object
        val nodes = reader.readList<Node>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Node> { reader ->
                Node.invoke(reader)
          }
        }

        return Units(
          __typename = __typename,
          nodes = nodes
        )
      }
    }
  }

  /**
   * One unit entry: a required id, held as String through the ID custom scalar, and an optional
   * name.
   */
  class Node(
    val __typename: String,
    val id: String,
    val name: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast is needed because writeCustom takes a CustomTypeField. It holds because index 1
        // is built with forCustomType below.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeString(RESPONSE_FIELDS[2], name)
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Node) return false

      if (__typename != other.__typename) return false
      if (id != other.id) return false
      if (name != other.name) return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + id.hashCode()
      result = 31 * result + (name?.hashCode() ?: 0)
      return result
    }

    override fun toString() = "Node(__typename=$__typename, id=$id, name=$name)"

    companion object {
      /**
       * Order matters here, because marshaller and invoke address these fields by index 0, 1 and
       * 2.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Node {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Reads id through the adapter for CustomType.ID and expects a String, which matches its
        // className. A null id throws.
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // name is nullable in the query, so it is read without a null check.
        val name = reader.readString(RESPONSE_FIELDS[2])

        return Node(
          __typename = __typename,
          id = id,
          name = name
        )
      }
    }
  }

  companion object {
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetRootUnits"
    }

    /**
     * Minified once when the companion initialises, and then returned by queryDocument().
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      "query GetRootUnits {\n" +
      "  units(roots: true) {\n" +
      "    __typename\n" +
      "    nodes {\n" +
      "      __typename\n" +
      "      id\n" +
      "      name\n" +
      "    }\n" +
      "  }\n" +
      "}"
    )
  }
}
