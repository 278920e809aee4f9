package app.model;

/**
 * Base of the messages exchanged with a lock.
 */
public abstract class ProtocolMessage {
}
