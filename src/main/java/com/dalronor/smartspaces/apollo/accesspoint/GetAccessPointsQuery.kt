/*
 * Defines the GetAccessPoints GraphQL query for the Apollo runtime: a fixed query document with no
 * variables, plus nested data classes that mirror its selection sets. A response goes in through
 * parse, which hands it to SimpleOperationResponseParser; that parser uses responseFieldMapper to
 * build Data, and each companion invoke reads its own fields and calls the child factories.
 * Writing a model back out runs the other way through the marshaller chain, where each level
 * writes its fields and delegates to child marshallers. Each class keeps a private RESPONSE_FIELDS
 * array that its reader, its marshaller and QUERY_DOCUMENT must agree on, so a field added in one
 * place has to be added in all three.
 */
package com.dalronor.smartspaces.apollo.accesspoint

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
import com.dalronor.smartspaces.apollo.type.CustomType
import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

/**
 * Query takes three type arguments, and the first two are both Data here, so the wrapped result
 * and the raw data are the same type and wrapData can pass its argument through unchanged.
 */
class GetAccessPointsQuery : Query<GetAccessPointsQuery.Data, GetAccessPointsQuery.Data, Operation.Variables> {
    /**
     * Every other parse overload ends up here. The parser reads the JSON envelope and builds Data
     * through responseFieldMapper, using the given adapters for custom scalars such as
     * CustomType.ID.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into a fresh okio Buffer so the ByteString path reuses the BufferedSource
     * overload above.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Overloads without adapters fall back to ScalarTypeAdapters.DEFAULT, so a custom ID mapping
     * only takes effect if the caller passes its own adapters.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Passes autoPersistQueries = false and withQueryDocument = true, so the default body carries
     * the full minified QUERY_DOCUMENT and does not ask for a persisted query.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    /**
     * Lets the caller pick both flags. With withQueryDocument = false the body carries no document
     * text, and the server then has only the operation id to go on.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    override fun name(): OperationName = OPERATION_NAME

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Wraps the Data companion invoke as the mapper, so a parse starts at the two top-level fields
     * of Data.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }

    /**
     * The query declares no arguments, so the shared empty-variables instance is returned and each
     * request body has no variable values.
     */
    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    /**
     * A constant string. Nothing in this class derives it from QUERY_DOCUMENT, so editing the
     * document does not change this id.
     */
    override fun operationId(): String = "ec2a87c780c8abcc5d01fe8c2d77e5e69d9331b37e2337229b2cacb2975ac3b0"

    override fun wrapData(data: Data?): GetAccessPointsQuery.Data? = data

    /**
     * All three fields are non-null Strings, so a response that omits or nulls any of them makes
     * invoke throw a NullPointerException at the matching !!.
     */
    data class Timezone(
        val __typename: String,
        val formatted: String,
        val value: String
    ) {
        /**
         * Writes the fields in the same index order as RESPONSE_FIELDS; the writer uses each
         * ResponseField's response name as the JSON key.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@Timezone.__typename)
                writer.writeString(RESPONSE_FIELDS[1], this@Timezone.formatted)
                writer.writeString(RESPONSE_FIELDS[2], this@Timezone.value)
            }
        }

        companion object {
            /**
             * The last argument of each forString call is false, which marks the field as
             * non-nullable; this matches the !! in invoke below.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("formatted", "formatted", null, false, null),
                ResponseField.forString("value", "value", null, false, null)
            )

            /**
             * Reads by index, so index 0 is always __typename, 1 is formatted and 2 is value;
             * reordering the array without reordering these calls would mix up the values.
             */
            operator fun invoke(reader: ResponseReader): Timezone {
                return Timezone(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readString(RESPONSE_FIELDS[1])!!,
                    reader.readString(RESPONSE_FIELDS[2])!!
                )
            }
        }
    }

    /**
     * Holds the fields that exist only when nearByExploration is of type Tapkey; NearByExploration
     * fills it through a type-conditioned fragment read.
     */
    data class AsTapkey(
        val __typename: String,
        val physicalLockIdBase64: String
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@AsTapkey.__typename)
                writer.writeString(RESPONSE_FIELDS[1], this@AsTapkey.physicalLockIdBase64)
            }
        }

        companion object {
            /**
             * The two names differ: the response name is physicalLockIdBase64, which matches the
             * alias "physicalLockIdBase64: physicalLockId" in QUERY_DOCUMENT, while the field name
             * is the schema field physicalLockId. The JSON key the reader looks up is the alias.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("physicalLockIdBase64", "physicalLockId", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): AsTapkey {
                return AsTapkey(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readString(RESPONSE_FIELDS[1])!!
                )
            }
        }
    }

    /**
     * __typename is always present; asTapkey is the Tapkey fragment and may be null, as the
     * nullable type allows.
     */
    data class NearByExploration(
        val __typename: String,
        val asTapkey: AsTapkey?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@NearByExploration.__typename)
                // A Kotlin safe call passes a null marshaller here when asTapkey is null, so only
                // __typename is written for such a value.
                writer.writeFragment(this@NearByExploration.asTapkey?.marshaller())
            }
        }

        companion object {
            /**
             * The fragment entry reuses "__typename" as its name and carries a type condition on
             * "Tapkey". The reader checks that condition against the object's __typename to decide
             * whether to build AsTapkey.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment(
                    "__typename", "__typename",
                    listOf(ResponseField.Condition.typeCondition(arrayOf("Tapkey")))
                )
            )

            /**
             * The first read requires __typename. The fragment read yields null when the type
             * condition does not match, and that becomes asTapkey.
             */
            operator fun invoke(reader: ResponseReader): NearByExploration {
                return NearByExploration(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readFragment(RESPONSE_FIELDS[1]) { reader -> AsTapkey(reader) }
                )

            }
        }
    }

    /**
     * displayName and timezone are the only nullable fields; every other field must be present and
     * non-null or invoke throws.
     */
    data class Node(
        val __typename: String,
        val id: String,
        val displayName: String?,
        val timezone: Timezone?,
        val permissionsIds: List<String>,
        val iconType: String,
        val nearByExploration: NearByExploration
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@Node.__typename)
                // The cast is needed because RESPONSE_FIELDS is typed as Array<ResponseField>,
                // while writeCustom takes the CustomTypeField subtype that forCustomType creates
                // at index 1.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Node.id)
                writer.writeString(RESPONSE_FIELDS[2], this@Node.displayName)
                writer.writeObject(RESPONSE_FIELDS[3], this@Node.timezone?.marshaller())

                // Writes each permission id as a plain string item; the list itself is non-null
                // here, so the safe call on list never skips anything for a Node built by invoke.
                writer.writeList(RESPONSE_FIELDS[4], this@Node.permissionsIds) { list, listItemWriter ->
                    list?.forEach { listItemWriter.writeString(it) };
                }
                writer.writeString(RESPONSE_FIELDS[5], this@Node.iconType)
                writer.writeObject(RESPONSE_FIELDS[6], this@Node.nearByExploration.marshaller())
            }
        }

        companion object {
            /**
             * The index order here fixes the order of every read and write below: 0 __typename, 1
             * id, 2 displayName, 3 timezone, 4 permissionsIds, 5 iconType, 6 nearByExploration.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forString("displayName", "displayName", null, true, null),
                ResponseField.forObject("timezone", "timezone", null, true, null),
                ResponseField.forList("permissionsIds", "permissionsIds", null, false, null),
                ResponseField.forString("iconType", "iconType", null, false, null),
                ResponseField.forObject("nearByExploration", "nearByExploration", null, false, null)
            )

            /**
             * readCustomType<String> relies on the ID adapter in ScalarTypeAdapters producing a
             * String. For permissionsIds, !! rejects a missing list and map { it!! } rejects any
             * null element, so ["a", null] throws instead of becoming a list with a gap.
             * nearByExploration also ends in !!, because the property is non-null.
             */
            operator fun invoke(reader: ResponseReader): Node {
                return Node(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                    reader.readString(RESPONSE_FIELDS[2]),
                    reader.readObject(RESPONSE_FIELDS[3]) { reader -> Timezone(reader) },
                    reader.readList(RESPONSE_FIELDS[4]) { reader -> reader.readString() }!!.map { it!! },
                    reader.readString(RESPONSE_FIELDS[5])!!,
                    reader.readObject(RESPONSE_FIELDS[6]) { reader -> NearByExploration(reader) }!!
                )
            }
        }
    }

    /**
     * Both levels of nodes are nullable: the list may be absent, and each entry may be null,
     * matching forList(..., true, ...) and readObject returning null per item.
     */
    data class AccessPoints(
        val __typename: String,
        val nodes: List<Node?>?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@AccessPoints.__typename)

                // For a null entry, it?.marshaller() is null, so writeObject is given no
                // marshaller; a null node is not dropped from the list.
                writer.writeList(RESPONSE_FIELDS[1], this@AccessPoints.nodes) { list, listItemWriter ->
                    list?.forEach { listItemWriter.writeObject(it?.marshaller()) };
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("nodes", "nodes", null, true, null)
            )

            /**
             * Each list item is read as an object through Node's factory; a null nodes list gives
             * a null property, not an empty list.
             */
            operator fun invoke(reader: ResponseReader): AccessPoints {
                return AccessPoints(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readList(RESPONSE_FIELDS[1]) { reader ->
                        reader.readObject { reader -> Node(reader) }
                    }
                )
            }
        }
    }

    /**
     * accessPoints is nullable (forObject with true), so a viewer with no accessPoints field in
     * the response still parses.
     */
    data class Viewer(
        val __typename: String,
        val accessPoints: AccessPoints?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@Viewer.__typename)
                writer.writeObject(RESPONSE_FIELDS[1], this@Viewer.accessPoints?.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("accessPoints", "accessPoints", null, true, null)
            )

            /**
             * __typename is required while accessPoints may be null; a null accessPoints skips the
             * AccessPoints factory entirely.
             */
            operator fun invoke(reader: ResponseReader): Viewer {
                return Viewer(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readObject(RESPONSE_FIELDS[1]) { reader -> AccessPoints(reader) }
                )
            }
        }
    }

    /**
     * Fourteen non-null Int fields follow rule, one start and one end value per weekday from
     * Monday to Sunday, in that order.
     */
    data class Node1(
        val __typename: String,
        val id: String,
        val rule: String,
        val mondaysStartTimeInMinutes: Int,
        val mondaysEndTimeInMinutes: Int,
        val tuesdaysStartTimeInMinutes: Int,
        val tuesdaysEndTimeInMinutes: Int,
        val wednesdaysStartTimeInMinutes: Int,
        val wednesdaysEndTimeInMinutes: Int,
        val thursdaysStartTimeInMinutes: Int,
        val thursdaysEndTimeInMinutes: Int,
        val fridaysStartTimeInMinutes: Int,
        val fridaysEndTimeInMinutes: Int,
        val saturdaysStartTimeInMinutes: Int,
        val saturdaysEndTimeInMinutes: Int,
        val sundaysStartTimeInMinutes: Int,
        val sundaysEndTimeInMinutes: Int
    ) {
        /**
         * Every Int is written with writeInt at the same index it is read from, so the two methods
         * must keep the same layout.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@Node1.__typename)
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Node1.id)
                writer.writeString(RESPONSE_FIELDS[2], this@Node1.rule)
                writer.writeInt(RESPONSE_FIELDS[3], this@Node1.mondaysStartTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[4], this@Node1.mondaysEndTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[5], this@Node1.tuesdaysStartTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[6], this@Node1.tuesdaysEndTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[7], this@Node1.wednesdaysStartTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[8], this@Node1.wednesdaysEndTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[9], this@Node1.thursdaysStartTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[10], this@Node1.thursdaysEndTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[11], this@Node1.fridaysStartTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[12], this@Node1.fridaysEndTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[13], this@Node1.saturdaysStartTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[14], this@Node1.saturdaysEndTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[15], this@Node1.sundaysStartTimeInMinutes)
                writer.writeInt(RESPONSE_FIELDS[16], this@Node1.sundaysEndTimeInMinutes)
            }
        }

        companion object {
            /**
             * The day fields sit at index = 3 + 2 × day + (0 for start, 1 for end), with Monday as
             * day 0. For example fridaysEndTimeInMinutes is 3 + 2 × 4 + 1 = 12, which matches the
             * entry at index 12.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forString("rule", "rule", null, false, null),
                ResponseField.forInt("mondaysStartTimeInMinutes", "mondaysStartTimeInMinutes", null, false, null),
                ResponseField.forInt("mondaysEndTimeInMinutes", "mondaysEndTimeInMinutes", null, false, null),
                ResponseField.forInt("tuesdaysStartTimeInMinutes", "tuesdaysStartTimeInMinutes", null, false, null),
                ResponseField.forInt("tuesdaysEndTimeInMinutes", "tuesdaysEndTimeInMinutes", null, false, null),
                ResponseField.forInt("wednesdaysStartTimeInMinutes", "wednesdaysStartTimeInMinutes", null, false, null),
                ResponseField.forInt("wednesdaysEndTimeInMinutes", "wednesdaysEndTimeInMinutes", null, false, null),
                ResponseField.forInt("thursdaysStartTimeInMinutes", "thursdaysStartTimeInMinutes", null, false, null),
                ResponseField.forInt("thursdaysEndTimeInMinutes", "thursdaysEndTimeInMinutes", null, false, null),
                ResponseField.forInt("fridaysStartTimeInMinutes", "fridaysStartTimeInMinutes", null, false, null),
                ResponseField.forInt("fridaysEndTimeInMinutes", "fridaysEndTimeInMinutes", null, false, null),
                ResponseField.forInt("saturdaysStartTimeInMinutes", "saturdaysStartTimeInMinutes", null, false, null),
                ResponseField.forInt("saturdaysEndTimeInMinutes", "saturdaysEndTimeInMinutes", null, false, null),
                ResponseField.forInt("sundaysStartTimeInMinutes", "sundaysStartTimeInMinutes", null, false, null),
                ResponseField.forInt("sundaysEndTimeInMinutes", "sundaysEndTimeInMinutes", null, false, null)
            )
            /**
             * Each readInt ends in !!, so a single missing or null day value makes the whole Node1
             * fail with a NullPointerException rather than get a default.
             */
            operator fun invoke(reader: ResponseReader): Node1 {
                return Node1(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                    reader.readString(RESPONSE_FIELDS[2])!!,
                    reader.readInt(RESPONSE_FIELDS[3])!!,
                    reader.readInt(RESPONSE_FIELDS[4])!!,
                    reader.readInt(RESPONSE_FIELDS[5])!!,
                    reader.readInt(RESPONSE_FIELDS[6])!!,
                    reader.readInt(RESPONSE_FIELDS[7])!!,
                    reader.readInt(RESPONSE_FIELDS[8])!!,
                    reader.readInt(RESPONSE_FIELDS[9])!!,
                    reader.readInt(RESPONSE_FIELDS[10])!!,
                    reader.readInt(RESPONSE_FIELDS[11])!!,
                    reader.readInt(RESPONSE_FIELDS[12])!!,
                    reader.readInt(RESPONSE_FIELDS[13])!!,
                    reader.readInt(RESPONSE_FIELDS[14])!!,
                    reader.readInt(RESPONSE_FIELDS[15])!!,
                    reader.readInt(RESPONSE_FIELDS[16])!!
                )
            }
        }
    }

    /**
     * nodes follows the same nullable-list-of-nullable-items rule as AccessPoints.nodes, but its
     * items are Node1 permission records.
     */
    data class UnitPermissions(
        val __typename: String,
        val nodes: List<Node1?>?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@UnitPermissions.__typename)
                // A null list makes the safe call skip the loop, and each null item is written as
                // an object with no marshaller, as in AccessPoints.
                writer.writeList(RESPONSE_FIELDS[1], this@UnitPermissions.nodes) { list, listItemWriter ->
                    list?.forEach {
                        listItemWriter.writeObject(it?.marshaller())
                    };
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("nodes", "nodes", null, true, null)
            )

            /**
             * An expression body with an inferred return type of UnitPermissions; otherwise it
             * reads the same way as the AccessPoints factory.
             */
            operator fun invoke(reader: ResponseReader) = UnitPermissions(
                reader.readString(RESPONSE_FIELDS[0])!!,
                reader.readList(RESPONSE_FIELDS[1]) { reader ->
                    reader.readObject { reader ->
                        Node1(reader)
                    }

                }
            )
        }
    }

    /**
     * The two top-level fields of the query; both are nullable, so either may be null.
     */
    data class Data(
        val viewer: Viewer?,
        val unitPermissions: UnitPermissions?
    ) : Operation.Data {
        /**
         * Overrides Operation.Data.marshaller, so this is where writing the whole response tree
         * starts; each child is written only when it is non-null.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], this@Data.viewer?.marshaller())
                writer.writeObject(RESPONSE_FIELDS[1], this@Data.unitPermissions?.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("viewer", "viewer", null, true, null),
                ResponseField.forObject("unitPermissions", "unitPermissions", null, true, null)
            )

            /**
             * Entry point used by responseFieldMapper. It reads viewer first and then
             * unitPermissions, in RESPONSE_FIELDS order, and each null object skips its child
             * factory.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                    reader.readObject(RESPONSE_FIELDS[0]) { reader -> Viewer.invoke(reader) },
                    reader.readObject(RESPONSE_FIELDS[1]) { reader -> UnitPermissions(reader) }
                )
            }
        }
    }

    companion object {
        /**
         * Built once when the companion initializes. The minifier shrinks the whitespace in the
         * text, and the result is sent when withQueryDocument is true. Its selection sets must
         * match the RESPONSE_FIELDS arrays above field for field, or parsed objects will miss keys
         * and hit the !! checks.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query GetAccessPoints {\n"
                + "  viewer {\n"
                + "    __typename\n"
                + "    accessPoints {\n"
                + "      __typename\n"
                + "      nodes {\n"
                + "        __typename\n"
                + "        id\n"
                + "        displayName\n"
                + "        timezone {\n"
                + "          __typename\n"
                + "          formatted\n"
                + "          value\n"
                + "        }\n"
                + "        permissionsIds\n"
                + "        iconType\n"
                + "        nearByExploration {\n"
                + "          __typename\n"
                + "          ... on Tapkey {\n"
                + "            physicalLockIdBase64: physicalLockId\n"
                + "          }\n"
                + "        }\n"
                + "      }\n"
                + "    }\n"
                + "  }\n"
                + "  unitPermissions {\n"
                + "    __typename\n"
                + "    nodes {\n"
                + "      __typename\n"
                + "      id\n"
                + "      rule\n"
                + "      mondaysStartTimeInMinutes\n"
                + "      mondaysEndTimeInMinutes\n"
                + "      tuesdaysStartTimeInMinutes\n"
                + "      tuesdaysEndTimeInMinutes\n"
                + "      wednesdaysStartTimeInMinutes\n"
                + "      wednesdaysEndTimeInMinutes\n"
                + "      thursdaysStartTimeInMinutes\n"
                + "      thursdaysEndTimeInMinutes\n"
                + "      fridaysStartTimeInMinutes\n"
                + "      fridaysEndTimeInMinutes\n"
                + "      saturdaysStartTimeInMinutes\n"
                + "      saturdaysEndTimeInMinutes\n"
                + "      sundaysStartTimeInMinutes\n"
                + "      sundaysEndTimeInMinutes\n"
                + "    }\n"
                + "  }\n"
                + "}"
        )

        /**
         * Returns the same name as the query in QUERY_DOCUMENT; name() hands out this single
         * instance for every call.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "GetAccessPoints"
            }
        }
    }
}
