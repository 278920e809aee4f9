/*
 * Declares protobuf-lite extension fields that add extra data to several request and container
 * message types, plus a method that registers them. Most are repeated Entity lists. One is a
 * singular INT32 on ClientOptions and one is a singular EntityBodyValue on ProfileSet. The
 * constants are built when the class initializes, so they exist before registerAllExtensions runs.
 * Bytes must be parsed with a registry filled by that method before the extension getters can
 * return these fields.
 */
package app.proto.extensions;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

import proto.AccountRequest;
import proto.ClientOptions;
import proto.DeviceRequest;
import proto.Entity;
import proto.Entity.Body.EntityBodyValue;
import proto.KeyRequest2;
import proto.PrefsRequest;
import proto.ProfileRequest;
import proto.ProfileSet;
import proto.SessionRequest;
import proto.TokenRequest;

/**
 * Holds only static members; callers pass these constants to a message's extension getters and
 * setters.
 */
public final class MessageExtensions {

    /**
     * Adds all twelve constants declared below; an extension left out of this list would not be
     * recognized by parses that use this registry.
     */
    public static void registerAllExtensions(
        ExtensionRegistryLite registry) {
      // Order is irrelevant because the registry keys each entry by containing type and field
      // number; the rule is that no two extensions of one type share a number.
      registry.add(clientVersionExtension);
      registry.add(accountExtensions);
      registry.add(deviceExtensions);
      registry.add(sessionExtensions);
      registry.add(profileExtensions);
      registry.add(profileLinkExtensions);
      registry.add(tokenExtensions);
      registry.add(profileMapExtension);
      registry.add(configExtensions);
      registry.add(userRecordExtensions);
      registry.add(keyRecordExtensions);
      registry.add(prefsExtensions);
    }

    /**
     * Singular int32 on ClientOptions at number 151, defaulting to 0 when absent; the two nulls
     * mean no message prototype and no enum map, which a scalar does not need.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
            ClientOptions, Integer> clientVersionExtension =
        GeneratedMessageLite.newSingularGeneratedExtension(
            ClientOptions.getDefaultInstance(),
            0,
            null,
            null,
            151,
            WireFormat.FieldType.INT32,
            Integer.class);
    /**
     * Repeated, unpacked (the false argument) Entity list on AccountRequest at number 150; the
     * same number is reused on other types below, which is allowed because numbers only need to be
     * unique per extended message.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
            AccountRequest, List<Entity>> accountExtensions =
        GeneratedMessageLite.newRepeatedGeneratedExtension(
            AccountRequest.getDefaultInstance(),
            Entity.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            Entity.class);
    /**
     * Same shape as the AccountRequest list, attached to DeviceRequest.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
        DeviceRequest, List<Entity>> deviceExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                DeviceRequest.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                150,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    public static final GeneratedMessageLite.GeneratedExtension<
        SessionRequest, List<Entity>> sessionExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                SessionRequest.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                150,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    /**
     * ProfileSet carries four extensions: 150, 152 and 153 as Entity lists and 151 as a single
     * message, so each number appears once on this type.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
        ProfileSet, List<Entity>> profileExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                ProfileSet.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                150,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    public static final GeneratedMessageLite.GeneratedExtension<
        ProfileSet, List<Entity>> profileLinkExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                ProfileSet.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                152,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    public static final GeneratedMessageLite.GeneratedExtension<
        ProfileSet, List<Entity>> tokenExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                ProfileSet.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                153,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    /**
     * The default value and the prototype are both the EntityBodyValue default instance, so
     * reading a ProfileSet without field 151 returns that empty message rather than null.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
        ProfileSet, EntityBodyValue> profileMapExtension =
            GeneratedMessageLite.newSingularGeneratedExtension(
                ProfileSet.getDefaultInstance(),
                EntityBodyValue.getDefaultInstance(),
                EntityBodyValue.getDefaultInstance(),
                null,
                151,
                WireFormat.FieldType.MESSAGE,
                EntityBodyValue.class);

    /**
     * Entity list on ProfileRequest at number 150, built like the request lists above.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
        ProfileRequest, List<Entity>> configExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                ProfileRequest.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                150,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    public static final GeneratedMessageLite.GeneratedExtension<
        KeyRequest2, List<Entity>> userRecordExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                KeyRequest2.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                150,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    /**
     * Attaches its Entity list to TokenRequest, whatever the field name suggests.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
        TokenRequest, List<Entity>> keyRecordExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                TokenRequest.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                150,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);
    /**
     * Entity list on PrefsRequest, number 150.
     */
    public static final GeneratedMessageLite.GeneratedExtension<
        PrefsRequest, List<Entity>> prefsExtensions =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                PrefsRequest.getDefaultInstance(),
                Entity.getDefaultInstance(),
                null,
                150,
                WireFormat.FieldType.MESSAGE,
                false,
                Entity.class);

}
