/*
 * Defines a GraphQL query that takes no variables and fetches one nested path: viewer, then
 * accessPointDomain, config, tapkey, and finally credentials made of three encrypted strings. The
 * query class gives the Apollo runtime the minified document, name and id, builds request bodies,
 * and parses responses through Data.invoke. Data.invoke calls each nested type's invoke in turn
 * down that chain. Each nested class mirrors one selection level: its RESPONSE_FIELDS array lists
 * fields in the order its invoke reads them and its marshaller writes them back. Every object link
 * may be null and end the chain early, but each __typename and each credential string must be
 * present.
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
import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

/**
 * The same Data type fills both the data and wrapped-data type slots, which is why wrapData can
 * return its argument unchanged.
 */
class GetAccessPointsTapkeyCredentialsQuery : Query<GetAccessPointsTapkeyCredentialsQuery.Data, GetAccessPointsTapkeyCredentialsQuery.Data, Operation.Variables> {
  /**
   * SimpleOperationResponseParser reads the JSON and gets Data from responseFieldMapper, so every
   * ByteString and default-adapter overload ends up here.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a fresh okio Buffer so they go through the same BufferedSource parsing
   * path.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes autoPersistQueries false and withQueryDocument true, so this overload always sends the
   * full query text rather than relying on a persisted id.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun name() = OPERATION_NAME

  override fun queryDocument() = QUERY_DOCUMENT

  /**
   * Lets the caller pick persisted-query and document-inclusion modes, unlike the two-flag-free
   * overload above.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
  )

  override fun wrapData(data: Data?): Data? = data

  /**
   * Hands the root ResponseReader to Data.invoke, which starts the level-by-level read of the
   * whole tree.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data.invoke(it) }

  /**
   * The query declares no arguments, so the shared empty variables object is enough.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Fixed identifier string returned to the runtime as this operation's id; it is not computed at
   * runtime, so it stays the same if QUERY_DOCUMENT is edited.
   */
  override fun operationId(): String = "584ff054abba37dcce4809f2b66109ece11c0e1b7dac9801e9bd5f4915e6f58c"

  class Data constructor(
    val viewer: com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsTapkeyCredentialsQuery.Viewer?
  ) : Operation.Data {
    /**
     * Writes viewer back under the same response field used for reading; a null viewer is written
     * as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Data) {
        return false
      }
      if (viewer != other.viewer) {
        return false
      }
      return true
    }

    /**
     * A null viewer hashes to 0, matching equals, which treats two null viewers as equal.
     */
    override fun hashCode(): Int =
        viewer?.hashCode() ?: 0

    override fun toString(): String =
        "Data(viewer=$viewer)"

    companion object {
      /**
       * The optional flag is true, matching the nullable viewer property, so a missing or null
       * viewer yields Data(viewer = null) instead of an error.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("viewer", "viewer", null, true, null)
                )

      /**
       * readObject gives a nested reader scoped to the viewer object and passes it to
       * Viewer.invoke.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          reader.readObject<Viewer>(RESPONSE_FIELDS[0]) { reader ->
            Viewer.invoke(reader)
          })
    }

  }

  class Viewer constructor(
    val __typename: String,
    val accessPointDomain: com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsTapkeyCredentialsQuery.AccessPointDomain?
  ) {
    /**
     * Index 0 is __typename and index 1 is accessPointDomain; this order must match
     * RESPONSE_FIELDS and invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], accessPointDomain?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Viewer) {
        return false
      }
      if (__typename != other.__typename) {
        return false
      }
      if (accessPointDomain != other.accessPointDomain) {
        return false
      }
      return true
    }

    /**
     * Standard 31-multiplier combination: if __typename hashed to 5 and accessPointDomain to 2,
     * the result is 5 * 31 + 2 = 157; a null child contributes 0.
     */
    override fun hashCode(): Int =
        ((__typename.hashCode() * 31) + (accessPointDomain?.hashCode() ?: 0))

    override fun toString(): String =
        "Viewer(__typename=$__typename, accessPointDomain=$accessPointDomain)"

    companion object {
      /**
       * __typename is declared non-optional, and invoke enforces that with !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("accessPointDomain", "accessPointDomain", null, true, null)
                )

      /**
       * A null __typename makes the !! throw a NullPointerException, which aborts parsing of the
       * whole response.
       */
      operator fun invoke(reader: ResponseReader): Viewer = Viewer(
          reader.readString(RESPONSE_FIELDS[0])!!, 
          reader.readObject<AccessPointDomain>(RESPONSE_FIELDS[1]) { reader ->
            AccessPointDomain.invoke(reader)
          })
    }

  }

  class AccessPointDomain constructor(
    val __typename: String,
    val config: com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsTapkeyCredentialsQuery.Config?
  ) {
    /**
     * Serializes fields in the order of RESPONSE_FIELDS, writing null when config is absent.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], config?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is AccessPointDomain) {
        return false
      }
      if (__typename != other.__typename) {
        return false
      }
      if (config != other.config) {
        return false
      }
      return true
    }

    /**
     * Same scheme as Viewer.hashCode, with config in the second slot.
     */
    override fun hashCode(): Int =
        ((__typename.hashCode() * 31) + (config?.hashCode() ?: 0))

    override fun toString(): String =
        "AccessPointDomain(__typename=$__typename, config=$config)"

    companion object {
      /**
       * The order here fixes the indexes used by both marshaller and invoke, so reordering one
       * requires reordering all three.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("config", "config", null, true, null)
                )

      /**
       * Requires __typename and lets config be null, so the chain may stop at this level.
       */
      operator fun invoke(reader: ResponseReader): AccessPointDomain = AccessPointDomain(
          reader.readString(RESPONSE_FIELDS[0])!!, 
          reader.readObject<Config>(RESPONSE_FIELDS[1]) { reader ->
            Config.invoke(reader)
          })
    }

  }

  class Config constructor(
    val __typename: String,
    val tapkey: com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsTapkeyCredentialsQuery.Tapkey?
  ) {
    /**
     * Writes __typename, then tapkey or null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], tapkey?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Config) {
        return false
      }
      if (__typename != other.__typename) {
        return false
      }
      if (tapkey != other.tapkey) {
        return false
      }
      return true
    }

    /**
     * A Config with a null tapkey hashes to __typename.hashCode() * 31.
     */
    override fun hashCode(): Int =
        ((__typename.hashCode() * 31) + (tapkey?.hashCode() ?: 0))

    override fun toString(): String =
        "Config(__typename=$__typename, tapkey=$tapkey)"

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("tapkey", "tapkey", null, true, null)
                )

      /**
       * Delegates the tapkey object to Tapkey.invoke through a reader scoped to that object.
       */
      operator fun invoke(reader: ResponseReader): Config = Config(
          reader.readString(RESPONSE_FIELDS[0])!!, 
          reader.readObject<Tapkey>(RESPONSE_FIELDS[1]) { reader ->
            Tapkey.invoke(reader)
          })
    }

  }

  class Tapkey constructor(
    val __typename: String,
    val credentials: com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsTapkeyCredentialsQuery.Credentials?
  ) {
    /**
     * Writes __typename, then credentials or null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], credentials?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Tapkey) {
        return false
      }
      if (__typename != other.__typename) {
        return false
      }
      if (credentials != other.credentials) {
        return false
      }
      return true
    }

    /**
     * Same scheme as Config.hashCode, with credentials in the second slot.
     */
    override fun hashCode(): Int =
        ((__typename.hashCode() * 31) + (credentials?.hashCode() ?: 0))

    override fun toString(): String =
        "Tapkey(__typename=$__typename, credentials=$credentials)"

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("credentials", "credentials", null, true, null)
                )

      /**
       * credentials may be null, but if it is present, all four of its fields must be present too.
       */
      operator fun invoke(reader: ResponseReader): Tapkey = Tapkey(
          reader.readString(RESPONSE_FIELDS[0])!!, 
          reader.readObject<Credentials>(RESPONSE_FIELDS[1]) { reader ->
            Credentials.invoke(reader)
          })
    }

  }

  /**
   * Unlike the levels above, all four properties are non-null strings, so a Credentials object
   * exists only when every one was returned.
   */
  class Credentials constructor(
    val __typename: String,
    val encryptedAccessToken: String,
    val encryptedCipherKey: String,
    val encryptedCipherIv: String
  ) {
    /**
     * The four writes follow the order of RESPONSE_FIELDS, and the same order is read back by
     * invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], encryptedAccessToken)
      writer.writeString(RESPONSE_FIELDS[2], encryptedCipherKey)
      writer.writeString(RESPONSE_FIELDS[3], encryptedCipherIv)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Credentials) {
        return false
      }
      if (__typename != other.__typename) {
        return false
      }
      if (encryptedAccessToken != other.encryptedAccessToken) {
        return false
      }
      if (encryptedCipherKey != other.encryptedCipherKey) {
        return false
      }
      if (encryptedCipherIv != other.encryptedCipherIv) {
        return false
      }
      return true
    }

    /**
     * Folds four hashes as ((a * 31 + b) * 31 + c) * 31 + d; with a = 1 and the others 0 that
     * gives 29791. Int overflow wraps silently, which keeps the result consistent with equals.
     */
    override fun hashCode(): Int =
        ((((((__typename.hashCode() * 31) + encryptedAccessToken.hashCode()) * 31) + encryptedCipherKey.hashCode()) * 31) + encryptedCipherIv.hashCode())

    override fun toString(): String =
        "Credentials(__typename=$__typename, encryptedAccessToken=$encryptedAccessToken, encryptedCipherKey=$encryptedCipherKey, encryptedCipherIv=$encryptedCipherIv)"

    companion object {
      /**
       * All four fields are declared non-optional, matching the non-null constructor parameters.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("encryptedAccessToken", "encryptedAccessToken", null, false, null),
                ResponseField.forString("encryptedCipherKey", "encryptedCipherKey", null, false, null),
                ResponseField.forString("encryptedCipherIv", "encryptedCipherIv", null, false, null)
                )

      /**
       * Each !! throws if its field is missing or null, so a partial credentials object fails the
       * parse instead of yielding empty values.
       */
      operator fun invoke(reader: ResponseReader): Credentials = Credentials(
          reader.readString(RESPONSE_FIELDS[0])!!, 
          reader.readString(RESPONSE_FIELDS[1])!!, 
          reader.readString(RESPONSE_FIELDS[2])!!, 
          reader.readString(RESPONSE_FIELDS[3])!!)
    }

  }

  companion object {
    /**
     * Each selection level asks for __typename because every nested invoke reads it as required.
     * Adding or removing a field here needs matching changes to the RESPONSE_FIELDS and invoke of
     * that level.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          query GetAccessPointsTapkeyCredentials {
            viewer {
              __typename
              accessPointDomain {
                __typename
                config {
                  __typename
                  tapkey {
                    __typename
                    credentials {
                      __typename
                      encryptedAccessToken
                      encryptedCipherKey
                      encryptedCipherIv
                    }
                  }
                }
              }
            }
          }
          """.trimIndent()
        )

    /**
     * The name returned here must match the query name in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
          override fun name() = "GetAccessPointsTapkeyCredentials"
        }

  }

}
