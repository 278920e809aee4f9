/*
 * Defines one GraphQL query that takes no variables and fetches the viewer's alarms, and maps its
 * JSON response to a tree of Kotlin objects. Parsing enters through parse, which hands the source
 * to SimpleOperationResponseParser. That parser starts at Data through responseFieldMapper, and
 * each companion invoke reads its own fields and calls the next level's invoke: Data, Viewer,
 * Alarms, a list of Node, then each node's Unit. The marshaller methods walk the same tree the
 * other way and write each field back out. Each class's reader and marshaller both index into that
 * class's private RESPONSE_FIELDS array, so its order must not change independently of them.
 */
package com.dalronor.apollo.alarm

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

/**
 * Raw and wrapped data are both Data, which is why wrapData can return its argument unchanged.
 */
class AlarmQuery : Query<AlarmQuery.Data, AlarmQuery.Data, Operation.Variables> {
    /**
     * Passing this lets the parser reach the query's responseFieldMapper and operation details.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Writes the bytes into a fresh okio Buffer, which is a BufferedSource, and reuses the
     * overload above.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Uses ScalarTypeAdapters.DEFAULT, so callers that need their own adapters for the ID or
     * ISO8601DATETIME types must call the two-argument overloads.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * The flags mean no automatic persisted queries, with the full query document included.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    /**
     * Top level of the response; viewer is nullable because its response field is declared
     * optional.
     */
    class Data(val viewer: Viewer?) : Operation.Data {
        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject("viewer", "viewer", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Data {
                // No !! here, so whatever readObject returns, including null, is stored as viewer.
                return Data(reader.readObject(RESPONSE_FIELDS[0]) { Viewer.invoke(it) })
            }
        }
        override fun marshaller(): ResponseFieldMarshaller {
            // A null viewer is written as a null object through the safe call.
            return ResponseFieldMarshaller.invoke { writer -> writer.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller()) }
        }
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else when (other) {
                !is Data -> false
                else -> this.viewer == other.viewer
            }
        }
        override fun hashCode(): Int {
            // Gives 0 for a null viewer, so two Data objects that equals treats as equal, both
            // with null viewers, share a hash.
            return (this.viewer?.hashCode() ?: 0)
        }
        override fun toString(): String {
            return "Data(viewer=$viewer)"
        }
    }

    /**
     * Both fields are declared non-optional in RESPONSE_FIELDS, so construction needs both
     * present.
     */
    class Viewer(val __typename: String, val alarms: Alarms) {
        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("alarms", "alarms", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Viewer {
                // Each !! throws NullPointerException if the reader returns null for __typename or
                // alarms, instead of building a Viewer with missing parts.
                return Viewer(
                    reader.readString(
                        RESPONSE_FIELDS[0]
                    )!!,
                    reader.readObject(RESPONSE_FIELDS[1]) { Alarms.invoke(it) }!!
                )
            }
        }
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeObject(RESPONSE_FIELDS[1], alarms.marshaller())
            }
        }
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else when (other) {
                !is Viewer -> false
                else -> when {
                    this.__typename != other.__typename -> false
                    this.alarms != other.alarms -> false
                    else -> true
                }
            }
        }
        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + alarms.hashCode()
            return result
        }
        override fun toString(): String {
            return "Viewer(__typename=$__typename, alarms=$alarms)"
        }
    }

    /**
     * Both the list and each entry in it may be null, matching the optional nodes field.
     */
    class Alarms(val __typename: String, val nodes: List<Node?>?) {
        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("nodes", "nodes", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Alarms {
                // The inner lambdas shadow the outer reader name. Each list item is read as an
                // object through Node.invoke, and a null item stays null in the list.
                return Alarms(
                    reader.readString(
                        RESPONSE_FIELDS[0]
                    )!!,
                    reader.readList(RESPONSE_FIELDS[1]) { reader ->
                        reader.readObject { reader -> Node.invoke(reader) }
                    }
                )
            }
        }
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // When nodes is null, value?.run skips the loop and no items are written. A null
                // entry is written as a null object through item?.marshaller().
                writer.writeList(RESPONSE_FIELDS[1], nodes) { value, listItemWriter ->
                    value?.run {
                        forEach { item -> listItemWriter.writeObject(item?.marshaller()) }
                    }
                }
            }
        }
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else when (other) {
                !is Alarms -> false
                else -> when {
                    this.__typename != other.__typename -> false
                    this.nodes != other.nodes -> false
                    else -> true
                }
            }
        }
        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // For example, __typename "A" hashes to 65, and with nodes null the result is 65 * 31
            // + 0 = 2015.
            result = result * 31 + (this.nodes?.hashCode() ?: 0)
            return result
        }
        override fun toString(): String {
            return "Alarms(__typename=$__typename, nodes=$nodes)"
        }
    }

    /**
     * Constructor parameters follow the same order as the six RESPONSE_FIELDS entries that invoke
     * reads.
     */
    class Node(
        val __typename: String,
        val id: String,
        val enabled: Boolean,
        val endsAt: Long?,
        val maxSnoozeSeconds: Int,
        val unit: Unit
    ) {
        companion object {
            /**
             * id and endsAt are custom scalar fields, so their values come from the adapters for
             * CustomType.ID and CustomType.ISO8601DATETIME in the ScalarTypeAdapters in use.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forBoolean("enabled", "enabled", null, false, null),
                ResponseField.forCustomType("endsAt", "endsAt", null, true, CustomType.ISO8601DATETIME, null),
                ResponseField.forInt("maxSnoozeSeconds", "maxSnoozeSeconds", null, false, null),
                ResponseField.forObject("unit", "unit", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Node {
                // The casts of entries 1 and 3 to CustomTypeField match because those entries are
                // built with forCustomType. endsAt is read as Long without !!, so null is kept,
                // while every other field throws NullPointerException if it is null.
                return Node(
                    reader.readString(
                        RESPONSE_FIELDS[0]
                    )!!,
                    reader.readCustomType<String>(
                        RESPONSE_FIELDS[1] as ResponseField.CustomTypeField
                    )!!,
                    reader.readBoolean(RESPONSE_FIELDS[2])!!,
                    reader.readCustomType<Long>(
                        RESPONSE_FIELDS[3] as ResponseField.CustomTypeField
                    ),
                    reader.readInt(RESPONSE_FIELDS[4])!!,
                    reader.readObject(RESPONSE_FIELDS[5]) { Unit.invoke(it) }!!
                )
            }
        }
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                writer.writeBoolean(RESPONSE_FIELDS[2], enabled)
                // endsAt may be null here, matching its optional field.
                writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, endsAt)
                writer.writeInt(RESPONSE_FIELDS[4], maxSnoozeSeconds)
                writer.writeObject(RESPONSE_FIELDS[5], unit.marshaller())
            }
        }
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else when (other) {
                !is Node -> false
                else -> when {
                    this.__typename != other.__typename -> false
                    this.id != other.id -> false
                    this.enabled != other.enabled -> false
                    this.endsAt != other.endsAt -> false
                    this.maxSnoozeSeconds != other.maxSnoozeSeconds -> false
                    this.unit != other.unit -> false
                    else -> true
                }
            }
        }
        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + id.hashCode()
            // enabled contributes 1 or 0. With every other part equal, two nodes that differ only
            // in enabled have hashes that differ by 31 * 31 * 31 = 29791 before the later
            // multiplications wrap.
            result = result * 31 + (if (enabled) 1 else 0)
            result = result * 31 + (this.endsAt?.hashCode() ?: 0)
            result = result * 31 + maxSnoozeSeconds.hashCode()
            result = result * 31 + unit.hashCode()
            return result
        }
        override fun toString(): String {
            return "Node(__typename=$__typename, id=$id, enabled=$enabled, endsAt=$endsAt, maxSnoozeSeconds=$maxSnoozeSeconds, unit=$unit)"
        }
    }

    /**
     * Inside AlarmQuery the name Unit resolves to this nested class, not kotlin.Unit, so code in
     * this class that means the Kotlin type must write kotlin.Unit in full.
     */
    class Unit(val __typename: String, val name: String?) {
        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("name", "name", null, true, null)
            )

            /**
             * name is optional and read without !!, so a null name is stored as is.
             */
            operator fun invoke(reader: ResponseReader): Unit {
                return Unit(
                    reader.readString(
                        RESPONSE_FIELDS[0]
                    )!!,
                    reader.readString(
                        RESPONSE_FIELDS[1]
                    )
                )
            }
        }
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeString(RESPONSE_FIELDS[1], name)
            }
        }
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else when (other) {
                !is Unit -> false
                else -> when {
                    this.__typename != other.__typename -> false
                    this.name != other.name -> false
                    else -> true
                }
            }
        }
        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + (this.name?.hashCode() ?: 0)
            return result
        }
        override fun toString(): String {
            return "Unit(__typename=$__typename, name=$name)"
        }
    }
    companion object {

        /**
         * Minified once, when the companion is initialised. Its selection set has to match the
         * fields each class reads, or reading those fields from the response will fail.
         */
        private val QUERY_DOCUMENT = QueryDocumentMinifier.minify("query Alarm {\n" + "  viewer {\n" + "    __typename\n" + "    alarms {\n" + "      __typename\n" + "      nodes {\n" + "        __typename\n" + "        id\n" + "        enabled\n" + "        endsAt\n" + "        maxSnoozeSeconds\n" + "        unit {\n" + "          __typename\n" + "          name\n" + "        }\n" + "      }\n" + "    }\n" + "  }\n" + "}")
        /**
         * Returns "Alarm", the same name the query document declares after the query keyword.
         */
        private val OPERATION_NAME = object : OperationName {
            override fun name(): String {
                return "Alarm"
            }
        }

    }

    /**
     * The document declares no variables, so the shared empty instance is returned.
     */
    override fun variables(): Operation.Variables {
        return Operation.EMPTY_VARIABLES
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        // Entry point the parser uses to build the Data tree from the response reader.
        return ResponseFieldMapper.invoke { reader -> Data.invoke(reader) }
    }

    /**
     * Identity, because the wrapped type is Data itself.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    /**
     * Passes both flags through unchanged. The two composeRequestBody overloads above fix them at
     * false and true.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * A fixed literal, so it does not update by itself when QUERY_DOCUMENT is edited.
     */
    override fun operationId(): String {
        return "bfdb43d9f2c241acd903fe069782f3a28a3ef4cfdcca2276996f9bcf39b88a49"
    }

    /**
     * Returns the minified text, not the indented source built above.
     */
    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }
}
