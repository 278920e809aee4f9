/*
 * Describes the GetUser GraphQL query, which takes no variables and asks for the viewer's
 * typename, id and optional full name, and turns a JSON response into Data.
 * SimpleOperationResponseParser parses the response using GetUserQueryResponseFieldMapper, which
 * calls Data.invoke, which then reads the viewer object through Viewer.invoke. Each type's
 * RESPONSE_FIELDS array fixes the field positions that both its reader and its marshaller index
 * by. Request bodies are built from the minified QUERY_DOCUMENT and OPERATION_NAME.
 */
package com.dalronor.smartspaces.apollo.user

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
import com.dalronor.smartspaces.apollo.type.CustomType
import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

@Suppress("PROPERTY_NAME_SHOULD_BE_CAMEL_CASE", "PropertyName")
class GetUserQuery : Query<GetUserQuery.Data, GetUserQuery.Data, Operation.Variables> {
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in an Okio Buffer so the byte-string path reuses the source-based parser
     * above.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * By default, the body does not use automatic persisted queries and always includes the full
     * query document.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        return OperationRequestBodyComposer.compose(this,
            autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun name(): OperationName = OPERATION_NAME

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = GetUserQueryResponseFieldMapper()

    /**
     * The query takes no arguments, so the shared empty variables object is returned.
     */
    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    override fun operationId(): String = "3cfe761cf8dcac7ef4e010142897e351145bdc30415f77fc7a2076256a5fc2fe"

    /**
     * Data and the wrapped type are the same here, so the parsed data passes through unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * viewer is null whenever the response's viewer field is null, since that field is declared
     * optional below.
     */
    data class Data(
        val viewer: Viewer?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                // Writes a null object when viewer is null; otherwise it delegates to the viewer's
                // own marshaller.
                writer.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            	ResponseField.forObject("viewer", "viewer", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Data = Data(
            	viewer = reader.readObject<Viewer>(RESPONSE_FIELDS[0]) { reader ->
            		Viewer.invoke(reader)
            	}
            )
        }
    }

    data class Viewer(
        val __typename: String,
        val id: String,
        val fullName: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The cast is needed because writeCustom takes a CustomTypeField, and id was
                // declared with forCustomType so it goes through the ID scalar adapter.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                writer.writeString(RESPONSE_FIELDS[2], fullName)
            }
        }

        companion object {
            /**
             * Order matters, because marshal and invoke both address fields by index, so any
             * reordering here must be mirrored in both.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            	ResponseField.forString("__typename", "__typename", null, false, null),
            	ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
            	ResponseField.forString("fullName", "fullName", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Viewer = Viewer(
            	__typename = reader.readString(RESPONSE_FIELDS[0])!!,
            	id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
            	fullName = reader.readString(RESPONSE_FIELDS[2])
            )
        }
    }

    companion object {
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GetUser"
        }

        /**
         * The query text below is minified once, when the companion is initialised, so request
         * bodies carry the compact form.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetUser {
          |  viewer {
          |    __typename
          |    id
          |    fullName
          |  }
          |}
          """.trimMargin())
    }
}
