package net.solmedex;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * A record store whose file is encrypted with the given key; without a key it is stored plain.
 */
public class EncryptedRecordStore<T> extends JsonRecordStore<T> {

    public EncryptedRecordStore(String path, String name, String type, String keyField, Key key, boolean createPath) {
        super(path, name, type, keyField, key, createPath);
    }

    private byte[] crypt(int mode, byte[] data) throws IOException {
        if (key == null) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException("failed to " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " store", e);
        }
    }

    @Override
    protected byte[] encode(byte[] plain) throws IOException {
        return crypt(Cipher.ENCRYPT_MODE, plain);
    }

    @Override
    protected byte[] decode(byte[] stored) throws IOException {
        return crypt(Cipher.DECRYPT_MODE, stored);
    }
}
