package crypto;

import app.keystore.SymmetricKeyStore;

/**
 * Finds the key that a crypt container's key reference names.
 */
public interface SymmetricKeyProvider extends SymmetricKeyStore {
}
