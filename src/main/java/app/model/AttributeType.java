package app.model;

/**
 * The type of a payload record; its ordinal is the id on the wire.
 */
public enum AttributeType {
    Command, AuthRef, Message, CryptContainer, ControlEvent
}
