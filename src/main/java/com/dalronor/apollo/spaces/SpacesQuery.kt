/*
 * Defines the GraphQL query Spaces, which fetches the viewer's accessible units and, for each
 * unit, its IoT device ids. It turns the JSON response into nested immutable data classes. Parsing
 * goes through SimpleOperationResponseParser, which calls responseFieldMapper to build Data, and
 * each nested type's companion invoke reads its fields and then recurses into child objects. Each
 * marshaller writes the same fields back using the same RESPONSE_FIELDS array, so every index used
 * by a reader and a writer must stay aligned with the query document. The query takes no
 * variables.
 */
package com.dalronor.apollo.spaces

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
import com.dalronor.apollo.type.CustomType
import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

class SpacesQuery : Query<SpacesQuery.Data, SpacesQuery.Data, Operation.Variables> {
  /**
   * Hands this operation to the Apollo parser, which reads the data object through
   * responseFieldMapper and gathers any GraphQL errors into the returned Response.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so the ByteString path reuses the stream parser above.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Default adapters are enough because the only custom scalar here, CustomType.ID, is read as a
   * String in Node and Node1.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes autoPersistQueries false and withQueryDocument true, so the body carries the full
   * minified document.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the raw and the wrapped type, so no conversion is applied.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The document declares no variables, so the shared empty instance is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return object : ResponseFieldMapper<Data> {
      /**
       * The parser calls this with a reader over the response's data object.
       */
      override fun map(responseReader: ResponseReader): Data = Data(responseReader)
    }
  }

  override fun name(): OperationName = OPERATION_NAME

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
        scalarTypeAdapters)
  }

  /**
   * viewer is nullable, so a null or absent viewer yields Data(null) rather than a parse failure.
   */
  data class Data(
    val viewer: Viewer?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke {
        it.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
      }
    }

    companion object {
      /**
       * The arguments are response name, field name, no arguments, optional true and no
       * conditions.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("viewer", "viewer", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
        viewer = reader.readObject<Viewer> (RESPONSE_FIELDS[0]) { reader ->
          Viewer(reader)
        }
      )
    }
  }

  data class Viewer(
    val __typename: String,
    /**
     * Access control units.
     */
    val accessibleUnits: AccessibleUnits?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke {
        it.writeString(RESPONSE_FIELDS[0], __typename)
        it.writeObject(RESPONSE_FIELDS[1], accessibleUnits?.marshaller())
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("accessibleUnits", "accessibleUnits", null, true, null)
      )

      /**
       * __typename is declared non-optional, so the !! throws NullPointerException during parsing
       * if the server omits it.
       */
      operator fun invoke(reader: ResponseReader): Viewer = Viewer(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        accessibleUnits = reader.readObject<AccessibleUnits> (RESPONSE_FIELDS[1]) { reader ->
          AccessibleUnits(reader)
        }
      )
    }
  }

  /**
   * Collection of access control unit objects.
   */
  data class AccessibleUnits(
    val __typename: String,
    /**
     * Collection of accessible units.
     */
    val nodes: List<Node?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke {
        it.writeString(RESPONSE_FIELDS[0], __typename)
        // A null nodes list makes the lambda write nothing, while a null element is written as a
        // null object.
        it.writeList(RESPONSE_FIELDS[1], nodes) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value?.marshaller())
          }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      /**
       * Each list item is read as an object, so null items remain null entries and callers must
       * handle List<Node?> holes.
       */
      operator fun invoke(reader: ResponseReader): AccessibleUnits = AccessibleUnits(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList<Node> (RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Node> { reader ->
            Node(reader)
          }
        }
      )
    }
  }

  data class Node(
    val __typename: String,
    /**
     * The ID of this access control unit.
     */
    val id: String,
    /**
     * The name of this access control unit.
     */
    val name: String?,
    /**
     * The list of iot devices for this access control unit.
     */
    val iotDevices: IotDevices
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke {
        it.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast holds only because index 1 is built with forCustomType; reordering
        // RESPONSE_FIELDS would make it throw ClassCastException.
        it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        it.writeString(RESPONSE_FIELDS[2], name)
        it.writeObject(RESPONSE_FIELDS[3], iotDevices.marshaller())
      }
    }

    companion object {
      /**
       * The order here must match the indices used in marshaller and invoke: 0 typename, 1 id, 2
       * name, 3 iotDevices.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forObject("iotDevices", "iotDevices", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Node = Node(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String> (RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2]),
        iotDevices = reader.readObject<IotDevices> (RESPONSE_FIELDS[3]) { reader ->
          IotDevices(reader)
        }!!
      )
    }
  }

  /**
   * Collection of IoT device objects.
   */
  data class IotDevices(
    val __typename: String,
    /**
     * Collection of IoT devices.
     */
    val nodes: List<Node1?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke {
        it.writeString(RESPONSE_FIELDS[0], __typename)
        // Mirrors AccessibleUnits: a null list writes nothing and each null element is written as
        // a null object.
        it.writeList(RESPONSE_FIELDS[1], nodes) { value, listItemWriter ->
          value?.forEach { value ->
            listItemWriter.writeObject(value?.marshaller())
          }
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): IotDevices = IotDevices(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList<Node1> (RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Node1> { reader ->
            Node1(reader)
          }
        }
      )
    }
  }

  data class Node1(
    val __typename: String,
    /**
     * The ID of this IoT device.
     */
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke {
        it.writeString(RESPONSE_FIELDS[0], __typename)
        it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      /**
       * Both fields are required; a missing typename or id aborts parsing the whole response with
       * NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Node1 = Node1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String> (RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      )
    }
  }

  companion object {
    /**
     * The minifier collapses whitespace before the text is sent. Every selection here must have a
     * matching RESPONSE_FIELDS entry, reader and writer in the classes above, or the added data is
     * never read.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
          |query Spaces {
          |  viewer {
          |    __typename
          |    accessibleUnits {
          |      __typename
          |      nodes {
          |        __typename
          |        id
          |        name
          |        iotDevices {
          |          __typename
          |          nodes {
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
     * Returned by operationId(); when a request sets autoPersistQueries, this id is sent to the
     * server to identify the document.
     */
    const val OPERATION_ID: String =
        "6f5accb7b55eeb8594635e74b236e08946c5d128f079ac02a445304a129d4cc5"

    /**
     * The operation name Spaces matches the name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Spaces"
    }
  }
}
