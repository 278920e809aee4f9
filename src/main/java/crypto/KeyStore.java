package crypto;

/**
 * Marks the store of the mobile's own keys.
 */
public interface KeyStore {
}
