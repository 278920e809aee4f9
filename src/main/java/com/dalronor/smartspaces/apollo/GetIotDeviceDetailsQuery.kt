/*
 * Describes the GetIotDeviceDetails query for the Apollo client: the text it sends, its name and
 * identifier, and how the JSON answer maps to Kotlin. Parsing calls Data.invoke with a
 * ResponseReader, which reads each level by index through that level's RESPONSE_FIELDS and hands
 * nested objects and lists to their reader objects. marshaller() walks the same fields the other
 * way. The three period classes share PERIOD_FIELDS, readPeriod and periodMarshaller. The fields
 * read must match QUERY_DOCUMENT; otherwise a required value comes back missing and parsing
 * throws.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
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
 * The IoT devices of every unit the viewer can access, with their type, their binary and numeric
 * properties and the periods in which they may be controlled. The query takes no variables.
 */
class GetIotDeviceDetailsQuery : Query<GetIotDeviceDetailsQuery.Data, GetIotDeviceDetailsQuery.Data, Operation.Variables> {
  /**
   * SimpleOperationResponseParser reads the JSON from source, builds Data through
   * responseFieldMapper and collects any errors into the Response.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into an okio Buffer and parsed as a source.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * This overload and the next one parse with ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Leaves automatic persisted queries off and puts the full query text in the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose. With autoPersistQueries the body carries the operation identifier, and
   * withQueryDocument controls whether the query text is sent.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * The same value whatever the variables, since the query takes none.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * With no variables, the operation always asks for the same data.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Data is both the data type and the wrapped type, so nothing is wrapped.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Apollo calls this mapper with the root reader, and Data.invoke reads from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The root of the answer; viewer is null when the response has no viewer object.
   */
  data class Data(
    val viewer: Viewer?
  ) : Operation.Data {
    /**
     * Writes viewer back as a JSON object, or as null when it is absent.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
    }

    companion object {
      /**
       * The arguments of forObject and the other factories are: response name, field name,
       * arguments, whether the field may be null, and conditions. Readers and writers index this
       * array, so its order must stay as it is.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("viewer", "viewer", null, true, null)
      )

      /**
       * DataViewerReader turns the nested reader for viewer into a Viewer.
       */
      operator fun invoke(reader: ResponseReader): Data =
        Data(viewer = reader.readObject(RESPONSE_FIELDS[0], DataViewerReader))
    }
  }

  data class Viewer(
    val __typename: String,
    val accessibleUnits: AccessibleUnits?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], accessibleUnits?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("accessibleUnits", "accessibleUnits", null, true, null)
      )

      /**
       * A missing __typename throws a NullPointerException at the !!, which fails the whole parse;
       * accessibleUnits may be null.
       */
      operator fun invoke(reader: ResponseReader): Viewer = Viewer(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        accessibleUnits = reader.readObject(RESPONSE_FIELDS[1], ViewerAccessibleUnitsReader)
      )
    }
  }

  /**
   * The units the viewer can access, as a list of nodes.
   */
  data class AccessibleUnits(
    val __typename: String,
    val nodes: List<Node?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Writes the nodes list one element at a time with AccessibleUnitsMarshaller; a null list is
      // written as null.
      writer.writeList(RESPONSE_FIELDS[1], nodes, AccessibleUnitsMarshaller)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      /**
       * Both the list and its elements may be null here, unlike in the device lists further down.
       */
      operator fun invoke(reader: ResponseReader): AccessibleUnits = AccessibleUnits(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList(RESPONSE_FIELDS[1], AccessibleUnitsNodesReader)
      )
    }
  }

  /**
   * A unit the viewer can access.
   */
  data class Node(
    val __typename: String,
    val id: String,
    val name: String?,
    val iotDevices: IotDevices?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because writeCustom takes a CustomTypeField, while the array is typed
      // ResponseField.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], iotDevices?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forObject("iotDevices", "iotDevices", null, true, null)
      )

      /**
       * id is read through the adapter for CustomType.ID and must be present; name and iotDevices
       * may be missing.
       */
      operator fun invoke(reader: ResponseReader): Node = Node(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2]),
        iotDevices = reader.readObject(RESPONSE_FIELDS[3], NodeIotDevicesReader)
      )
    }
  }

  /**
   * The devices of one unit; nodes and each of its elements may be null.
   */
  data class IotDevices(
    val __typename: String,
    val nodes: List<Node1?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // IotDevicesMarshaller writes each device; a null list becomes null.
      writer.writeList(RESPONSE_FIELDS[1], nodes, IotDevicesMarshaller)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("nodes", "nodes", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): IotDevices = IotDevices(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        nodes = reader.readList(RESPONSE_FIELDS[1], IotDevicesNodesReader)
      )
    }
  }

  /**
   * One IoT device of a unit.
   */
  data class Node1(
    val __typename: String,
    val id: String,
    val name: String,
    val iotDeviceType: IotDeviceType?,
    val properties: List<Property>?,
    val allowedPeriods: List<AllowedPeriod>?
  ) {
    /**
     * Fields are written in RESPONSE_FIELDS order, with the device's own allowed periods last.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeObject(RESPONSE_FIELDS[3], iotDeviceType?.marshaller())
      writer.writeList(RESPONSE_FIELDS[4], properties, Node1PropertiesWriter)
      writer.writeList(RESPONSE_FIELDS[5], allowedPeriods, Node1Marshaller)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forObject("iotDeviceType", "iotDeviceType", null, true, null),
        ResponseField.forList("properties", "properties", null, true, null),
        ResponseField.forList("allowedPeriods", "allowedPeriods", null, true, null)
      )

      /**
       * properties and allowedPeriods may be absent, but any null element inside them throws at
       * the !!. name is required on a device, unlike on a unit.
       */
      operator fun invoke(reader: ResponseReader): Node1 = Node1(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        name = reader.readString(RESPONSE_FIELDS[2])!!,
        iotDeviceType = reader.readObject(RESPONSE_FIELDS[3], Node1IotDeviceTypeReader),
        properties = reader.readList(RESPONSE_FIELDS[4], Node1PropertiesReader)?.map { it!! },
        allowedPeriods = reader.readList(RESPONSE_FIELDS[5], Node1AllowedPeriodsReader)?.map { it!! }
      )
    }
  }

  /**
   * identifier names the kind of device (a lamp, a window ...).
   */
  data class IotDeviceType(
    val __typename: String,
    val identifier: String,
    val name: String?
  ) {
    /**
     * A null name is written as JSON null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], identifier)
      writer.writeString(RESPONSE_FIELDS[2], name)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("identifier", "identifier", null, false, null),
        ResponseField.forString("name", "name", null, true, null)
      )

      /**
       * identifier is required and name is optional.
       */
      operator fun invoke(reader: ResponseReader): IotDeviceType = IotDeviceType(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        identifier = reader.readString(RESPONSE_FIELDS[1])!!,
        name = reader.readString(RESPONSE_FIELDS[2])
      )
    }
  }

  /**
   * A property of a device. Its __typename tells which of asBinary and asNumeric is set; a property
   * of another type has neither.
   */
  data class Property(
    val __typename: String,
    val identifier: String,
    val name: String?,
    val asBinary: AsBinary?,
    val asNumeric: AsNumeric?
  ) {
    /**
     * Only the fragment that was read gets written; the other is null and adds nothing.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], identifier)
      writer.writeString(RESPONSE_FIELDS[2], name)
      writer.writeFragment(asBinary?.marshaller())
      writer.writeFragment(asNumeric?.marshaller())
    }

    companion object {
      /**
       * The last two entries have no field of their own. Each is a fragment on __typename with a
       * type condition, so it matches only when the object's type is Binary or Numeric
       * respectively.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("identifier", "identifier", null, false, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("Binary"))
        )),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("Numeric"))
        ))
      )

      /**
       * Example: a __typename of Numeric gives asNumeric from PropertyAsNumericReader and a null
       * asBinary. A type named in neither condition gives null for both.
       */
      operator fun invoke(reader: ResponseReader): Property = Property(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        identifier = reader.readString(RESPONSE_FIELDS[1])!!,
        name = reader.readString(RESPONSE_FIELDS[2]),
        asBinary = reader.readFragment(RESPONSE_FIELDS[3], PropertyAsBinaryReader),
        asNumeric = reader.readFragment(RESPONSE_FIELDS[4], PropertyAsNumericReader)
      )
    }
  }

  /**
   * A property that is on or off. Its field is named state, not value, so that the response names
   * of the two fragments keep one type each.
   */
  data class AsBinary(
    val __typename: String,
    val state: Boolean?,
    val allowedPeriods: List<AllowedPeriod1>?
  ) {
    /**
     * state may be null and is then written as JSON null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], state)
      writer.writeList(RESPONSE_FIELDS[2], allowedPeriods, AsBinaryMarshaller)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("state", "state", null, true, null),
        ResponseField.forList("allowedPeriods", "allowedPeriods", null, true, null)
      )

      /**
       * A null list element throws at the !!; a missing list stays null.
       */
      operator fun invoke(reader: ResponseReader): AsBinary = AsBinary(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        state = reader.readBoolean(RESPONSE_FIELDS[1]),
        allowedPeriods = reader.readList(RESPONSE_FIELDS[2], AsBinaryAllowedPeriodsReader)?.map { it!! }
      )
    }
  }

  /**
   * A numeric property with its current value and the minValue and maxValue the response carries;
   * each of the three may be missing.
   */
  data class AsNumeric(
    val __typename: String,
    val value: Double?,
    val minValue: Double?,
    val maxValue: Double?,
    val allowedPeriods: List<AllowedPeriod2>?
  ) {
    /**
     * Each Double is written as it is, null included.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeDouble(RESPONSE_FIELDS[1], value)
      writer.writeDouble(RESPONSE_FIELDS[2], minValue)
      writer.writeDouble(RESPONSE_FIELDS[3], maxValue)
      writer.writeList(RESPONSE_FIELDS[4], allowedPeriods, AsNumericMarshaller)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("value", "value", null, true, null),
        ResponseField.forDouble("minValue", "minValue", null, true, null),
        ResponseField.forDouble("maxValue", "maxValue", null, true, null),
        ResponseField.forList("allowedPeriods", "allowedPeriods", null, true, null)
      )

      /**
       * The three numbers are read independently, and no check ties value to minValue or maxValue.
       */
      operator fun invoke(reader: ResponseReader): AsNumeric = AsNumeric(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        value = reader.readDouble(RESPONSE_FIELDS[1]),
        minValue = reader.readDouble(RESPONSE_FIELDS[2]),
        maxValue = reader.readDouble(RESPONSE_FIELDS[3]),
        allowedPeriods = reader.readList(RESPONSE_FIELDS[4], AsNumericAllowedPeriodsReader)?.map { it!! }
      )
    }
  }

  /** A period in which the device may be controlled. */
  data class AllowedPeriod(val __typename: String, val startsAt: Long, val endsAt: Long?) {
    /**
     * Writes through the shared periodMarshaller, as the other two period classes do.
     */
    fun marshaller(): ResponseFieldMarshaller = periodMarshaller(__typename, startsAt, endsAt)

    companion object {
      // readPeriod reads the three shared fields, and the lambda picks this class to build.
      operator fun invoke(reader: ResponseReader): AllowedPeriod =
        readPeriod(reader) { typename, startsAt, endsAt -> AllowedPeriod(typename, startsAt, endsAt) }
    }
  }

  /** A period in which a binary property may be set. */
  data class AllowedPeriod1(val __typename: String, val startsAt: Long, val endsAt: Long?) {
    /**
     * Has the same fields and writer as AllowedPeriod; only the type differs, so binary property
     * periods are kept apart from device periods.
     */
    fun marshaller(): ResponseFieldMarshaller = periodMarshaller(__typename, startsAt, endsAt)

    companion object {
      operator fun invoke(reader: ResponseReader): AllowedPeriod1 =
        readPeriod(reader) { typename, startsAt, endsAt -> AllowedPeriod1(typename, startsAt, endsAt) }
    }
  }

  /** A period in which a numeric property may be set. */
  data class AllowedPeriod2(val __typename: String, val startsAt: Long, val endsAt: Long?) {
    /**
     * Has the same shape again, used for the periods of numeric properties.
     */
    fun marshaller(): ResponseFieldMarshaller = periodMarshaller(__typename, startsAt, endsAt)

    companion object {
      operator fun invoke(reader: ResponseReader): AllowedPeriod2 =
        readPeriod(reader) { typename, startsAt, endsAt -> AllowedPeriod2(typename, startsAt, endsAt) }
    }
  }

  companion object {
    /**
     * Shared by all three period classes, because each one selects __typename, startsAt and
     * endsAt. startsAt is required and endsAt may be null.
     */
    private val PERIOD_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("startsAt", "startsAt", null, false, CustomType.ISO8601DATETIME, null),
      ResponseField.forCustomType("endsAt", "endsAt", null, true, CustomType.ISO8601DATETIME, null)
    )

    /**
     * Reads the fields in array order and hands them to create; a missing __typename or startsAt
     * throws at the !!. The adapter for CustomType.ISO8601DATETIME must produce Long values for
     * these reads to hold.
     */
    private fun <T> readPeriod(reader: ResponseReader, create: (String, Long, Long?) -> T): T = create(
      reader.readString(PERIOD_FIELDS[0])!!,
      reader.readCustomType<Long>(PERIOD_FIELDS[1] as ResponseField.CustomTypeField)!!,
      reader.readCustomType<Long>(PERIOD_FIELDS[2] as ResponseField.CustomTypeField)
    )

    /**
     * Writes the three fields in the same order, sending the Long timestamps back through the
     * custom-type adapter.
     */
    private fun periodMarshaller(typename: String, startsAt: Long, endsAt: Long?) =
      ResponseFieldMarshaller { writer ->
        writer.writeString(PERIOD_FIELDS[0], typename)
        writer.writeCustom(PERIOD_FIELDS[1] as ResponseField.CustomTypeField, startsAt)
        writer.writeCustom(PERIOD_FIELDS[2] as ResponseField.CustomTypeField, endsAt)
      }

    /**
     * Returned by operationId(). The body composer includes it only when automatic persisted
     * queries are turned on.
     */
    const val OPERATION_ID: String = "9d55615294a11726c8dead51918c7fe690c2aa6430d50f8d80b7ee3130245467"

    /**
     * trimMargin strips the leading bars, and minify collapses the whitespace before the text is
     * sent. Every field selected here is read by name in the classes above. A field dropped here
     * reads as null and throws wherever !! requires it. A field added here is ignored until some
     * class reads it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query GetIotDeviceDetails {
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
      |            name
      |            iotDeviceType {
      |              __typename
      |              identifier
      |              name
      |            }
      |            properties {
      |              __typename
      |              identifier
      |              name
      |              ... on Binary {
      |                state
      |                allowedPeriods {
      |                  __typename
      |                  startsAt
      |                  endsAt
      |                }
      |              }
      |              ... on Numeric {
      |                value
      |                minValue
      |                maxValue
      |                allowedPeriods {
      |                  __typename
      |                  startsAt
      |                  endsAt
      |                }
      |              }
      |            }
      |            allowedPeriods {
      |              __typename
      |              startsAt
      |              endsAt
      |            }
      |          }
      |        }
      |      }
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Returned by name(); it matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetIotDeviceDetails"
    }
  }
}
