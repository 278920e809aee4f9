/*
 * Runs the RemoveBooking GraphQL mutation through Apollo: it sends one ID variable naming the unit
 * booking and maps the reply into nested Data, RemoveUnitBooking and UnitBooking objects. Request
 * bodies come from OperationRequestBodyComposer, which uses the minified query document and the
 * variables object. Replies go through SimpleOperationResponseParser, which calls
 * responseFieldMapper and so Data.invoke. Data.invoke then reads each nested object through that
 * class's companion invoke. Each nested class has a RESPONSE_FIELDS array shared by its reader
 * (invoke) and its writer (marshaller), and both index it by position, so their order must stay
 * the same.
 */
package com.dalronor.smartspaces.apollo.booking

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
import com.dalronor.smartspaces.apollo.type.CustomType

import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

class RemoveBookingMutation(val unitBookingId: String) : Mutation<RemoveBookingMutation.Data, RemoveBookingMutation.Data, Operation.Variables> {
    /**
     * Every other parse overload ends up here: ByteString input is first written into an okio
     * Buffer, and the forms without adapters pass ScalarTypeAdapters.DEFAULT.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
            parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * The two flags are, in order, autoPersistQueries = false and withQueryDocument = true,
     * matching the three-argument overload below, so the full query text is always sent.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The key must equal the $unitBookingId variable in QUERY_DOCUMENT and the "variableName"
        // entry in Data's RESPONSE_FIELDS, or the server gets no value for the required ID.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["unitBookingId"] = unitBookingId
            return result
        }

        // Written as the ID custom scalar, so whatever adapter is registered for CustomType.ID in
        // the given ScalarTypeAdapters serializes it.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
            writer ->
            writer.writeCustom("unitBookingId", CustomType.ID, unitBookingId)
        }
    }

    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Returned unchanged because the operation's data type and wrapped type are both Data.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        responseReader ->
        Data.invoke(responseReader)
    }

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString =
        OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * Equality and hashCode depend only on unitBookingId, so two mutations for the same booking
     * are interchangeable as keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoveBookingMutation) return false
        if (unitBookingId != other.unitBookingId) return false

        return true
    }

    override fun hashCode(): Int {
        return unitBookingId.hashCode()
    }

    override fun toString(): String = "RemoveBookingMutation(unitBookingId=$unitBookingId)"

    override fun name(): OperationName = OPERATION_NAME

    class Data(val removeUnitBooking: RemoveUnitBooking?) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeObject(RESPONSE_FIELDS[0], removeUnitBooking?.marshaller())
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (removeUnitBooking != other.removeUnitBooking) return false

            return true
        }

        override fun hashCode(): Int {
            return removeUnitBooking?.hashCode() ?: 0
        }

        override fun toString(): String = "Data(removeUnitBooking=$removeUnitBooking)"

        companion object {
            /**
             * The arguments map binds the field's unitBookingId argument to the operation variable
             * of that name. The true marks the field nullable, which is why removeUnitBooking is
             * nullable and the marshaller writes null through.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("removeUnitBooking", "removeUnitBooking", mapOf<String, Any>(
                    "unitBookingId" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "unitBookingId"
                    )
            ), true, null))

            operator fun invoke(reader: ResponseReader): Data {
                // If the reply has null for removeUnitBooking, the lambda is not applied and Data
                // holds null.
                return Data(reader.readObject(RESPONSE_FIELDS[0]) { RemoveUnitBooking.invoke(it) })
            }
        }
    }

    class RemoveUnitBooking(
        val __typename: String,
        val unitBooking: UnitBooking
    )
    {

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], unitBooking.marshaller())
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RemoveUnitBooking) return false
            if (__typename != other.__typename) return false
            if (unitBooking != other.unitBooking) return false

            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + unitBooking.hashCode()
            return result
        }

        override fun toString(): String = "RemoveUnitBooking(__typename=$__typename, unitBooking=$unitBooking)"

        companion object {
            /**
             * Both fields are declared non-nullable (false), so invoke asserts them with !!. A
             * null in the reply throws NullPointerException instead of producing a partial object.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                      ResponseField.forObject("unitBooking", "unitBooking", null, false, null))

            operator fun invoke(reader: ResponseReader): RemoveUnitBooking {
                // Reads follow RESPONSE_FIELDS order: index 0 is __typename and index 1 is the
                // nested unitBooking object.
                return RemoveUnitBooking(reader.readString(RESPONSE_FIELDS[0])!!, reader.readObject(RESPONSE_FIELDS[1]) { UnitBooking.invoke(it) }!!)
            }
        }
    }

    class UnitBooking(val __typename: String, val id: String
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UnitBooking) return false
            if (__typename != other.__typename) return false
            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + id.hashCode()
            return result
        }

        override fun toString(): String = "UnitBooking(__typename=$__typename, id=$id)"

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The cast is needed because writeCustom takes a CustomTypeField. It only holds while
            // index 1 stays the forCustomType entry.
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null))

            operator fun invoke(reader: ResponseReader): UnitBooking {
                // The id is read back as a String through the ID scalar adapter, mirroring how the
                // marshaller writes it.
                return UnitBooking(reader.readString(RESPONSE_FIELDS[0])!!, reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!)
            }
        }
    }

    companion object {
        /**
         * Returned from operationId(). When automatic persisted queries are enabled, a request can
         * identify the operation by this id instead of by its text.
         */
        const val OPERATION_ID: String = "f373c3585005b9bb39bebc6edb0a592aced1c289650e4ec474c29d027b28f498"

        /**
         * The \$ escapes keep the GraphQL variable sign out of Kotlin string templates. minify
         * compacts the whitespace and newlines before the document is sent.
         */
        private val QUERY_DOCUMENT: String =
            QueryDocumentMinifier.minify("mutation RemoveBooking(\$unitBookingId: ID!) {\n  removeUnitBooking(unitBookingId: \$unitBookingId) {\n    __typename\n    unitBooking {\n      __typename\n      id\n    }\n  }\n}")

        private val OPERATION_NAME: OperationName = object : OperationName {
            // Must match the operation name declared in QUERY_DOCUMENT.
            override fun name(): String = "RemoveBooking"
        }
    }
}
