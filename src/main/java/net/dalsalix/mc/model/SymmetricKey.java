package net.dalsalix.mc.model;

/**
 * A lock key from the trust service (JSON): its bytes, its reference and its algorithms.
 */
public class SymmetricKey {

    private byte[] key;
    private byte[] keyRef;
    private String cipherAlgorithm;
    private String hashAlgorithm;

    public byte[] getKey() {
        return key;
    }

    public byte[] getKeyRef() {
        return keyRef;
    }

    public String getCipherAlgorithm() {
        return cipherAlgorithm;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }
}
