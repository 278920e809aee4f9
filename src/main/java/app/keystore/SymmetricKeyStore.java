package app.keystore;

import net.dalsalix.mc.model.SymmetricKey;

/**
 * Finds the key that a crypt container's salt (its key reference) names.
 */
public interface SymmetricKeyStore {

    SymmetricKey findKey(byte[] salt);
}
