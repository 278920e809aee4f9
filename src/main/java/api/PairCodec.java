package api;

/**
 * Marks a notification sync module of the lock SDK.
 */
public interface PairCodec {
}
