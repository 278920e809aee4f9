/*
 * Describes the GraphQL EnableAlarm mutation for the Apollo runtime. It holds the alarmId argument
 * and exposes it as variables. It also supplies the minified document and operation name, and
 * builds request bodies through OperationRequestBodyComposer. Responses go through
 * SimpleOperationResponseParser, which calls responseFieldMapper to build Data; Data reads
 * EnableViewerAlarm, which reads Alarm and Unit. In each nested type, the invoke reader and the
 * marshaller index the same RESPONSE_FIELDS array in the same order, and the overloads that take
 * no adapters fall back to ScalarTypeAdapters.DEFAULT.
 */
package com.dalronor.apollo.alarm

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.dalronor.apollo.type.CustomType
import okio.ByteString

import java.util.LinkedHashMap
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

data class EnableAlarmMutation(val alarmId: String) : Mutation<EnableAlarmMutation.Data, EnableAlarmMutation.Data, Operation.Variables> {
    /**
     * Every parse overload ends here. The parser calls back into responseFieldMapper to turn the
     * root data object into Data.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into a fresh okio Buffer so that ByteString input follows the same
     * BufferedSource path.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Uses the default adapters, so callers who need their own mappings for the ID and
     * ISO8601DATETIME scalars read in Alarm must pass adapters to the two-argument overload.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Passes autoPersistQueries false and withQueryDocument true, matching the parameter order of
     * the three-argument overload below, so this body always carries the full query text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)


    /**
     * The JVM field is marked transient. The object reads alarmId from the enclosing instance each
     * time it is called, so marshaller and valueMap both report the value the mutation was built
     * with.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            // The key must match the $alarmId variable declared in QUERY_DOCUMENT, or the server
            // receives an unbound variable.
            return InputFieldMarshaller { writer -> writer.writeString("alarmId", this@EnableAlarmMutation.alarmId) }
        }

        override fun valueMap(): Map<String, Any?> {
            // LinkedHashMap keeps insertion order; with one entry, alarmId "a1" yields
            // {alarmId=a1}.
            val valueMap = LinkedHashMap<String, Any?>()
            valueMap["alarmId"] = this@EnableAlarmMutation.alarmId

            return valueMap
        }
    }

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    /**
     * The parser hands this mapper a reader positioned at the response's data object, and
     * Data.invoke reads from there.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data {
                return Data(responseReader)
            }
        }
    }

    override fun variables(): Operation.Variables {
        return this.variables
    }

    /**
     * Constant identifier for this operation, which the runtime can send in place of the document
     * when persisted queries are used.
     */
    override fun operationId(): String {
        return "0d4815d23d054fe1569aa4471d2444720e5d05fcffd3a9a22e53b3788a6f7ec4"
    }

    /**
     * The wrapped and unwrapped data types are both Data, so the input is returned unchanged,
     * including null.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    /**
     * enableViewerAlarm is nullable because its field is marked nullable below; when it is null,
     * the safe call passes null to writeObject.
     */
    data class Data(val enableViewerAlarm: EnableViewerAlarm?) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], this@Data.enableViewerAlarm?.marshaller())
            }
        }

        companion object {
            /**
             * The argument map says the field's alarmId argument comes from the operation variable
             * of that name, not from a literal value.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject(
                    "enableViewerAlarm", "enableViewerAlarm", mapOf(
                        "alarmId" to mapOf(
                            "kind" to "Variable", "variableName" to "alarmId"
                        )
                    ), true, null
                )
            )

            /**
             * readObject runs the lambda only for a present object; a null field yields null Data
             * content without calling EnableViewerAlarm.invoke.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                    reader.readObject<EnableViewerAlarm>(RESPONSE_FIELDS[0]) { EnableViewerAlarm.invoke(it) }
                )
            }
        }
    }

    /**
     * Every field here is non-nullable. When a field is absent, the !! in invoke throws
     * NullPointerException instead of building a partial object.
     */
    data class EnableViewerAlarm(val __typename: String, val alarm: Alarm, val unit: Unit) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@EnableViewerAlarm.__typename)
                writer.writeObject(RESPONSE_FIELDS[1], this@EnableViewerAlarm.alarm.marshaller())
                writer.writeObject(RESPONSE_FIELDS[2], this@EnableViewerAlarm.unit.marshaller())
            }
        }

        companion object {
            /**
             * Index order 0 __typename, 1 alarm, 2 unit is shared by marshaller and invoke, so
             * reordering one without the other misreads fields.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("alarm", "alarm", null, false, null),
                ResponseField.forObject("unit", "unit", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): EnableViewerAlarm {
                return EnableViewerAlarm(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readObject<Alarm>(RESPONSE_FIELDS[1]) { Alarm.invoke(it) }!!,
                    reader.readObject<Unit>(RESPONSE_FIELDS[2]) { Unit.invoke(it) }!!
                )
            }
        }
    }

    /**
     * endsAt is the only nullable field. id is read as String through CustomType.ID and endsAt as
     * Long through ISO8601DATETIME, so the adapters in use must yield those types or the read
     * fails.
     */
    data class Alarm(val __typename: String, val id: String, val enabled: Boolean, val endsAt: Long?, val maxSnoozeSeconds: Int) {

        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@Alarm.__typename)
                // The cast is needed because arrayOf infers a plain ResponseField element type,
                // while writeCustom requires a CustomTypeField.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Alarm.id)
                writer.writeBoolean(RESPONSE_FIELDS[2], this@Alarm.enabled)
                writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, this@Alarm.endsAt)
                writer.writeInt(RESPONSE_FIELDS[4], this@Alarm.maxSnoozeSeconds)
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forBoolean("enabled", "enabled", null, false, null),
                ResponseField.forCustomType("endsAt", "endsAt", null, true, CustomType.ISO8601DATETIME, null),
                ResponseField.forInt("maxSnoozeSeconds", "maxSnoozeSeconds", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Alarm {
                return Alarm(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                    reader.readBoolean(RESPONSE_FIELDS[2])!!,
                    reader.readCustomType<Long>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField),
                    reader.readInt(RESPONSE_FIELDS[4])!!
                )
            }
        }
    }

    /**
     * Inside the enclosing class, the name Unit refers to this nested type and shadows
     * kotlin.Unit, so the unit property and readObject<Unit> both mean this class.
     */
    data class Unit(val __typename: String, val name: String?) {

        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], this@Unit.__typename)
                writer.writeString(RESPONSE_FIELDS[1], this@Unit.name)
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("name", "name", null, true, null)
            )

            /**
             * Only __typename is forced non-null; a missing name stays null.
             */
            operator fun invoke(reader: ResponseReader): Unit {
                return Unit(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readString(RESPONSE_FIELDS[1])
                )
            }
        }
    }

    companion object {
        /**
         * Minified once, when the companion initializes. The escaped \$ keeps Kotlin from treating
         * $alarmId as a template, so the server receives it literally.
         */
        private val QUERY_DOCUMENT = QueryDocumentMinifier.minify(
            "mutation EnableAlarm(\$alarmId: String!) {\n" +
                "  enableViewerAlarm(alarmId: \$alarmId) {\n" +
                "    __typename\n" +
                "    alarm {\n" +
                "      __typename\n" +
                "      id\n" +
                "      enabled\n" +
                "      endsAt\n" +
                "      maxSnoozeSeconds\n" +
                "    }\n" +
                "    unit {\n" +
                "      __typename\n" +
                "      name\n" +
                "    }\n" +
                "  }\n" +
                "}"
        )
        /**
         * The returned name must equal the mutation name in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME = object : OperationName {
            override fun name(): String {
                return "EnableAlarm"
            }
        }
    }
}
