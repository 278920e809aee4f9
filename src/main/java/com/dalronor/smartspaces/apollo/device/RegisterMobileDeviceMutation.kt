/*
 * Builds the RegisterMobileDevice GraphQL mutation for the Apollo client and turns the JSON reply
 * back into typed objects. The constructor arguments become operation variables, which are exposed
 * both as a map and through an InputFieldMarshaller, and optional Input values are sent only when
 * defined. Request bodies come from OperationRequestBodyComposer, which combines QUERY_DOCUMENT,
 * OPERATION_NAME and these variables. Replies go through SimpleOperationResponseParser, which uses
 * responseFieldMapper to build Data, then ViewerRegisterMobileDevice, then MobileDevice. Each
 * nested class keeps a private RESPONSE_FIELDS array whose order is shared by its reader factory
 * and its marshaller, so the two must change together.
 */
package com.dalronor.smartspaces.apollo.device

import com.dalronor.smartspaces.apollo.type.CustomType
import com.dalronor.smartspaces.apollo.type.MobileDeviceAesEncryptionModeEnum
import com.dalronor.smartspaces.apollo.type.MobileDeviceOperatingSystemEnum
import okio.ByteString
import com.apollographql.apollo.api.Input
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
import java.util.LinkedHashMap
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

/**
 * Holds five required values (three strings and two enums) and seven optional Input<String>
 * values, which the variables object reads lazily whenever the request is composed.
 */
class RegisterMobileDeviceMutation(
    val uniqueDeviceIdentifier: String,
    val userAgent: String,
    val rsaPublicKey: String,
    val aesEncryptionMode: MobileDeviceAesEncryptionModeEnum,
    val operatingSystem: MobileDeviceOperatingSystemEnum,
    val blueIdIdentifier: Input<String>,
    val pushNotificationToken: Input<String>,
    val appVersion: Input<String>,
    val operatingSystemVersion: Input<String>,
    val manufacturer: Input<String>,
    val deviceName: Input<String>,
    val oauthClientId: Input<String>
) : Mutation<RegisterMobileDeviceMutation.Data, RegisterMobileDeviceMutation.Data, Operation.Variables> {

    /**
     * Main parsing entry point; the parser reads the JSON and hands the reader to
     * responseFieldMapper, so every other parse overload ends here.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the bytes into a fresh okio Buffer so they can be read as a BufferedSource by the
     * overload above.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * This overload and the next use ScalarTypeAdapters.DEFAULT, so custom scalars such as the ID
     * field are read with the library's stock adapters.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Passes autoPersistQueries = false and withQueryDocument = true, so the default body carries
     * the full minified query text rather than only a persisted-query reference.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

    /**
     * Lets the caller choose whether to send a persisted-query request and whether to include the
     * document text.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    override fun name(): OperationName = OPERATION_NAME

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Each call returns a new mapper that delegates to Data's companion invoke, which starts the
     * nested read chain.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> Data(responseReader) }

    /**
     * Returns the same variables object on every call; its values are recomputed from the
     * constructor properties each time they are read.
     */
    override fun variables(): Operation.Variables = variables

    /**
     * Marked transient, so Java serialization of the mutation skips this field.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Optional inputs are only included when they were explicitly defined
        override fun valueMap(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
            // Required variables are always written, even when empty strings; the enums go into
            // the map as enum objects, not as their raw strings.
            this["uniqueDeviceIdentifier"] = uniqueDeviceIdentifier
            this["userAgent"] = userAgent
            this["rsaPublicKey"] = rsaPublicKey
            this["aesEncryptionMode"] = aesEncryptionMode
            this["operatingSystem"] = operatingSystem
            // Example: appVersion = Input.absent() leaves no "appVersion" key, while
            // Input.optional(null) is defined and puts the key with a null value, so an explicit
            // null reaches the server.
            if (blueIdIdentifier.defined) {
                this["blueIdIdentifier"] = blueIdIdentifier.value
            }
            if (pushNotificationToken.defined) {
                this["pushNotificationToken"] = pushNotificationToken.value
            }
            if (appVersion.defined) {
                this["appVersion"] = appVersion.value
            }
            if (operatingSystemVersion.defined) {
                this["operatingSystemVersion"] = operatingSystemVersion.value
            }
            if (manufacturer.defined) {
                this["manufacturer"] = manufacturer.value
            }
            if (deviceName.defined) {
                this["deviceName"] = deviceName.value
            }
            if (oauthClientId.defined) {
                this["oauthClientId"] = oauthClientId.value
            }
        }

        // Writes the same keys in the same order as valueMap; this is the path used when the
        // variables are serialized into the request JSON.
        override fun marshaller() = InputFieldMarshaller {
            it.writeString("uniqueDeviceIdentifier", uniqueDeviceIdentifier)
            it.writeString("userAgent", userAgent)
            it.writeString("rsaPublicKey", rsaPublicKey)
            // Enums are sent as their rawValue strings, which must match the server's enum names
            // exactly.
            it.writeString("aesEncryptionMode", aesEncryptionMode.rawValue)
            it.writeString("operatingSystem", operatingSystem.rawValue)
            if (blueIdIdentifier.defined) {
                it.writeString("blueIdIdentifier",
                    blueIdIdentifier.value)
            }
            if (pushNotificationToken.defined) {
                it.writeString("pushNotificationToken", pushNotificationToken.value)
            }
            if (appVersion.defined) {
                it.writeString("appVersion",
                    appVersion.value)
            }
            if (operatingSystemVersion.defined) {
                it.writeString("operatingSystemVersion", operatingSystemVersion.value)
            }
            if (manufacturer.defined) {
                it.writeString("manufacturer",
                    manufacturer.value)
            }
            if (deviceName.defined) {
                it.writeString("deviceName",
                    deviceName.value)
            }
            if (oauthClientId.defined) {
                it.writeString("oauthClientId",
                    oauthClientId.value)
            }
        }
    }

    /**
     * Data is both the operation data type and the wrapped type, so no conversion is needed and
     * null passes through unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Root of the reply; viewerRegisterMobileDevice is null when the server returns null for that
     * field.
     */
    class Data(
        val viewerRegisterMobileDevice: ViewerRegisterMobileDevice?
    ) : Operation.Data {
        companion object {
            /**
             * Argument keys are the server's argument names, and variableName points at the
             * operation variables. Two of them differ on purpose, blueidIdentifier and
             * pushNotificationsToken, to match the query document. The true flag marks the field
             * as nullable.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject("viewerRegisterMobileDevice", "viewerRegisterMobileDevice", mapOf(
                    "uniqueDeviceIdentifier" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "uniqueDeviceIdentifier"
                    ),
                    "userAgent" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "userAgent"
                    ),
                    "rsaPublicKey" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "rsaPublicKey"
                    ),
                    "aesEncryptionMode" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "aesEncryptionMode"
                    ),
                    "operatingSystem" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "operatingSystem"
                    ),
                    "blueidIdentifier" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "blueIdIdentifier"
                    ),
                    "pushNotificationsToken" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "pushNotificationToken"
                    ),
                    "appVersion" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "appVersion"
                    ),
                    "operatingSystemVersion" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "operatingSystemVersion"
                    ),
                    "manufacturer" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "manufacturer"
                    ),
                    "deviceName" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "deviceName"
                    ),
                    "oauthClientId" to mapOf(
                        "kind" to "Variable",
                        "variableName" to "oauthClientId"
                    )
                ), true, null)
            )

            /**
             * readObject only runs the lambda when the field holds an object; for a JSON null it
             * yields null, giving Data(null).
             */
            operator fun invoke(reader: ResponseReader): Data = Data(
                    viewerRegisterMobileDevice = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
                        ViewerRegisterMobileDevice(reader)
                    }
                )
        }

        /**
         * Writes null for the object when viewerRegisterMobileDevice is null; otherwise it
         * delegates to the nested marshaller.
         */
        override fun marshaller() = ResponseFieldMarshaller {
            it.writeObject(RESPONSE_FIELDS[0],
                viewerRegisterMobileDevice?.marshaller())
        }

        override fun toString(): String {
            return "Data(viewerRegisterMobileDevice=$viewerRegisterMobileDevice)"
        }

        /**
         * Structural equality on the single field, so two replies with equal nested objects are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (viewerRegisterMobileDevice != other.viewerRegisterMobileDevice) return false

            return true
        }

        override fun hashCode(): Int {
            // A null child hashes to 0, which keeps this consistent with equals for Data(null).
            return viewerRegisterMobileDevice?.hashCode() ?: 0
        }
    }

    /**
     * Both fields are declared non-null, and the reader enforces this with !! when building the
     * object.
     */
    class ViewerRegisterMobileDevice(val __typename: String, val mobileDevice: MobileDevice) {

        fun marshaller() = ResponseFieldMarshaller {
            // Index 0 is __typename and index 1 is mobileDevice; invoke below reads in the same
            // order.
            it.writeString(RESPONSE_FIELDS[0], __typename)
            it.writeObject(RESPONSE_FIELDS[1], mobileDevice.marshaller())
        }

        override fun toString(): String {
            return "ViewerRegisterMobileDevice(__typename=$__typename, mobileDevice=$mobileDevice)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ViewerRegisterMobileDevice) return false

            if (__typename != other.__typename) return false
            if (mobileDevice != other.mobileDevice) return false

            return true
        }

        override fun hashCode(): Int {
            // Standard 31-multiplier combine: with hashes h1 for __typename and h2 for
            // mobileDevice, the result is 31*h1+h2, wrapping on Int overflow.
            var result = __typename.hashCode()
            result = 31 * result + mobileDevice.hashCode()
            return result
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("mobileDevice", "mobileDevice", null, false, null)
            )

            /**
             * A missing or null __typename or mobileDevice makes !! throw a NullPointerException,
             * which makes the whole parse fail instead of producing a partial object.
             */
            operator fun invoke(reader: ResponseReader): ViewerRegisterMobileDevice = ViewerRegisterMobileDevice(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                mobileDevice = reader.readObject(RESPONSE_FIELDS[1]) { reader ->
                    MobileDevice(reader)
                }!!
            )
        }
    }

    /**
     * Innermost reply object; id comes from the custom ID scalar but is kept as a String.
     */
    class MobileDevice(val __typename: String, val id: String) {

        fun marshaller() = ResponseFieldMarshaller {
            it.writeString(RESPONSE_FIELDS[0], __typename)
            // The cast is needed because RESPONSE_FIELDS is typed as ResponseField; writeCustom
            // then serializes id through the adapter registered for CustomType.ID.
            it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        }

        override fun toString(): String {
            return "MobileDevice(__typename=$__typename, id=$id)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MobileDevice) return false

            if (__typename != other.__typename) return false
            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = 31 * result + id.hashCode()
            return result
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
            )

            operator fun invoke(reader: ResponseReader): MobileDevice = MobileDevice(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
            )
        }
    }

    /**
     * Compares all twelve constructor properties; Input wrappers are compared with their own
     * equals, so an absent input and an explicit null can differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegisterMobileDeviceMutation) return false

        if (uniqueDeviceIdentifier != other.uniqueDeviceIdentifier) return false
        if (userAgent != other.userAgent) return false
        if (rsaPublicKey != other.rsaPublicKey) return false
        if (aesEncryptionMode != other.aesEncryptionMode) return false
        if (operatingSystem != other.operatingSystem) return false
        if (blueIdIdentifier != other.blueIdIdentifier) return false
        if (pushNotificationToken != other.pushNotificationToken) return false
        if (appVersion != other.appVersion) return false
        if (operatingSystemVersion != other.operatingSystemVersion) return false
        if (manufacturer != other.manufacturer) return false
        if (deviceName != other.deviceName) return false
        if (oauthClientId != other.oauthClientId) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the twelve properties in declaration order with the 31 multiplier, matching the
        // fields checked in equals.
        var result = uniqueDeviceIdentifier.hashCode()
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + rsaPublicKey.hashCode()
        result = 31 * result + aesEncryptionMode.hashCode()
        result = 31 * result + operatingSystem.hashCode()
        result = 31 * result + blueIdIdentifier.hashCode()
        result = 31 * result + pushNotificationToken.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + operatingSystemVersion.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + oauthClientId.hashCode()
        return result
    }

    /**
     * Fixed identifier for this operation that does not depend on the variables; because it is a
     * literal, editing QUERY_DOCUMENT does not change it.
     */
    override fun operationId(): String = "f65ebdfe0baead9e421618d0d398d9b2a9c58bfb13fd7147f657fb0ebb2b189e"

    /**
     * Prints every constructor property, including rsaPublicKey and the Input wrappers through
     * their own toString.
     */
    override fun toString(): String {
        return "RegisterMobileDeviceMutation(uniqueDeviceIdentifier=$uniqueDeviceIdentifier, userAgent=$userAgent, rsaPublicKey=$rsaPublicKey, aesEncryptionMode=$aesEncryptionMode, operatingSystem=$operatingSystem, blueIdIdentifier=$blueIdIdentifier, pushNotificationToken=$pushNotificationToken, appVersion=$appVersion, operatingSystemVersion=$operatingSystemVersion, manufacturer=$manufacturer, deviceName=$deviceName, oauthClientId=$oauthClientId)"
    }

    companion object {
        /**
         * ${'$'} yields a literal dollar sign inside the Kotlin string. trimMargin strips the
         * leading bars and indentation, and minify then compacts the whitespace before the text is
         * sent.
         */
        private val QUERY_DOCUMENT = QueryDocumentMinifier.minify(
                """
            |mutation RegisterMobileDevice(${'$'}uniqueDeviceIdentifier: String!, ${'$'}userAgent: String!, ${'$'}rsaPublicKey: String!, ${'$'}aesEncryptionMode: MobileDeviceAesEncryptionModeEnum!, ${'$'}operatingSystem: MobileDeviceOperatingSystemEnum!, ${'$'}blueIdIdentifier: String, ${'$'}pushNotificationToken: String, ${'$'}appVersion: String, ${'$'}operatingSystemVersion: String, ${'$'}manufacturer: String, ${'$'}deviceName: String, ${'$'}oauthClientId: String) {
            |  viewerRegisterMobileDevice(uniqueDeviceIdentifier: ${'$'}uniqueDeviceIdentifier, userAgent: ${'$'}userAgent, rsaPublicKey: ${'$'}rsaPublicKey, aesEncryptionMode: ${'$'}aesEncryptionMode, operatingSystem: ${'$'}operatingSystem, blueidIdentifier: ${'$'}blueIdIdentifier, pushNotificationsToken: ${'$'}pushNotificationToken, appVersion: ${'$'}appVersion, operatingSystemVersion: ${'$'}operatingSystemVersion, manufacturer: ${'$'}manufacturer, deviceName: ${'$'}deviceName, oauthClientId: ${'$'}oauthClientId) {
            |    __typename
            |    mobileDevice {
            |      __typename
            |      id
            |    }
            |  }
            |}
            """.trimMargin()
            )
        /**
         * The returned name must match the mutation name declared in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name() = "RegisterMobileDevice"
        }
    }
}
