/*
 * Builds the GraphQL mutation that sends a list of target states for one IoT device and reads back
 * the device's __typename and name. A caller constructs it with a device id and state inputs. The
 * variables object exposes these both as a plain map and through a marshaller that writes the id
 * as the ID custom scalar and each input through its own marshaller. composeRequestBody combines
 * the operation, its query document and its variables into a request body. The parse overloads
 * pass the response to SimpleOperationResponseParser, which builds Data through
 * responseFieldMapper.
 */
package com.dalronor.smartspaces.apollo

import com.dalronor.smartspaces.apollo.type.CustomType
import com.dalronor.smartspaces.apollo.type.IotDeviceStateInput

import okio.ByteString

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
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

class SetIoTDeviceStateMutation(val iotDeviceId: String, val stateInput: List<IotDeviceStateInput>) :
        Mutation<SetIoTDeviceStateMutation.Data, SetIoTDeviceStateMutation.Data, Operation.Variables> {
    /**
     * Every other parse overload ends here: the ByteString forms first wrap the bytes in a Buffer,
     * and the forms without adapters pass ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Passes false as autoPersistQueries and true as withQueryDocument, the same argument
     * positions the three-argument overload below names.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun operationId(): String = OPERATION_ID

    override fun name(): OperationName = OPERATION_NAME

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
                                    scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * Data is returned as-is, so the raw data type and the wrapped result type are the same
     * object.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Delegates to Data's companion invoke, which reads the single top-level field.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

    /**
     * The backing field is marked transient for JVM serialization. This anonymous object reads
     * iotDeviceId and stateInput from the enclosing mutation.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Builds a fresh map on every call, keyed by the variable names declared in
        // QUERY_DOCUMENT; the list is put in as given, not marshalled.
        override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
            put("iotDeviceId", iotDeviceId)
            put("stateInput", stateInput)
        }

        // The written names must match the $iotDeviceId and $stateInput declarations in
        // QUERY_DOCUMENT.
        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                writer.writeCustom("iotDeviceId", CustomType.ID, iotDeviceId)
                // Each element is written as an object through its own marshaller, in list order.
                writer.writeList("stateInput") { listItemWriter ->
                    stateInput.forEach { listItemWriter.writeObject(it.marshaller()) }
                }
            }
        }
    }

    override fun variables(): Operation.Variables = variables

    /**
     * Equality depends only on iotDeviceId and stateInput, so two mutations built with equal
     * arguments compare equal. stateInput is compared by element-wise list equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetIoTDeviceStateMutation) return false

        if (iotDeviceId != other.iotDeviceId) return false
        if (stateInput != other.stateInput) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iotDeviceId.hashCode()
        // Uses the usual 31 multiplier; for example, an id hash of 2 and a list hash of 5 give
        // 31*2+5 = 67.
        result = 31 * result + stateInput.hashCode()
        return result
    }

    override fun toString(): String {
        return "SetIoTDeviceStateMutation(iotDeviceId=$iotDeviceId, stateInput=$stateInput)"
    }

    /**
     * Holds the mutation's only top-level result, which is nullable both here and in the field
     * table.
     */
    class Data(
            val iotDeviceSetTargetState: IotDeviceSetTargetState?
    ) : Operation.Data {
        companion object {
            /**
             * The arguments map binds id and targetState to operation variables by name, not to
             * literal values. The true flag marks the field as optional, matching the nullable
             * property.
             */
            private val RESPONSE_FIELDS = arrayOf(ResponseField.forObject(
                    "iotDeviceSetTargetState", "iotDeviceSetTargetState",
                    mapOf(
                            "id" to mapOf("kind" to "Variable", "variableName" to "iotDeviceId"),
                            "targetState" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "stateInput")), true, null
            ))

            /**
             * Nested fields are read by IotDeviceSetTargetState's own invoke through the object
             * reader.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                        iotDeviceSetTargetState = reader.readObject(RESPONSE_FIELDS[0]) { objectReader ->
                            IotDeviceSetTargetState(objectReader)
                        })
            }
        }

        /**
         * Writes a null marshaller when iotDeviceSetTargetState is null, otherwise delegates to
         * that object's marshaller.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            it.writeObject(RESPONSE_FIELDS[0], iotDeviceSetTargetState?.marshaller())
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (iotDeviceSetTargetState != other.iotDeviceSetTargetState) return false

            return true
        }

        override fun hashCode(): Int {
            // A null result hashes to 0, which is consistent with equals treating two null results
            // as equal.
            return iotDeviceSetTargetState?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Data(iotDeviceSetTargetState=$iotDeviceSetTargetState)"
        }
    }

    /**
     * Mirrors the selection set in QUERY_DOCUMENT: __typename is required and name may be null.
     */
    class IotDeviceSetTargetState(
            val __typename: String,
            val name: String?
    ) {
        /**
         * Writes fields by the same RESPONSE_FIELDS indices that invoke reads from.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            it.writeString(RESPONSE_FIELDS[0], __typename)
            it.writeString(RESPONSE_FIELDS[1], name)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is IotDeviceSetTargetState) return false

            if (__typename != other.__typename) return false
            if (name != other.name) return false

            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // A null name contributes 0; for example, a typename hash of 7 with a null name gives
            // 31*7 = 217.
            result = 31 * result + (name?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "IotDeviceSetTargetState(__typename=$__typename, name=$name)"
        }

        companion object {
            /**
             * Index 0 is declared non-optional and index 1 optional, matching the String and
             * String? property types.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("name", "name", null, true, null))

            /**
             * The !! throws a NullPointerException if the reader returns null for __typename.
             */
            operator fun invoke(reader: ResponseReader): IotDeviceSetTargetState {
                return IotDeviceSetTargetState(
                        reader.readString(RESPONSE_FIELDS[0])!!,
                        reader.readString(RESPONSE_FIELDS[1]))
            }
        }
    }

    companion object {
        private val OPERATION_ID: String = "87d568703e1e732eab7846f86c80f2be0b0b52e91129ec656d9b93082922b2b7"
        /**
         * Minified once, when the companion initializes. ${'$'} yields a literal dollar sign for
         * each GraphQL variable, and trimMargin strips everything up to and including each leading
         * |.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
                |mutation SetIoTDeviceState(${'$'}iotDeviceId: ID!, ${'$'}stateInput: [IotDeviceStateInput!]!) {
                |  iotDeviceSetTargetState(id: ${'$'}iotDeviceId, targetState: ${'$'}stateInput) {
                |    __typename
                |    name
                |  }
                |}
                """.trimMargin())
        /**
         * Supplies SetIoTDeviceState, the same operation name declared in the query document.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "SetIoTDeviceState"
        }
    }
}
