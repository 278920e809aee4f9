/*
 * Holds a cipher transformation, key algorithm, key and IV, and turns them into one-shot
 * operations. setKey and setIv must be called before createEncryptor or createDecryptor, which
 * read both values at that moment.
 */
package app.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.dalsalix.crypt.CryptoException;

/**
 * A block cipher with its key and IV, giving encryptors and decryptors.
 */
public class CipherEngine {

    private final String transformation;
    private final String keyAlgorithm;
    private byte[] key;
    private byte[] iv;

    public CipherEngine(String transformation, String keyAlgorithm) {
        this.transformation = transformation;
        this.keyAlgorithm = keyAlgorithm;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public CipherOperation createEncryptor() throws CryptoException {
        return create(Cipher.ENCRYPT_MODE);
    }

    public CipherOperation createDecryptor() throws CryptoException {
        return create(Cipher.DECRYPT_MODE);
    }

    private CipherOperation create(int mode) throws CryptoException {
        final Cipher cipher;
        try {
            cipher = Cipher.getInstance(transformation);
            // An unknown transformation, a null key or a null IV fails here and is rethrown as
            // CryptoException.
            cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
        } catch (Exception e) {
            throw new CryptoException(e);
        }
        // The cipher is fixed when the operation is made, so later setKey or setIv calls do not
        // affect it. Each process call runs doFinal on one whole message.
        return (data, offset, length) -> {
            try {
                return cipher.doFinal(data, offset, length);
            } catch (Exception e) {
                throw new CryptoException(e);
            }
        };
    }
}
