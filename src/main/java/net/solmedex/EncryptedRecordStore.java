/*
 * Adds encryption to the JSON record store by overriding its encode and decode hooks, which sit
 * between the JSON text and the file bytes. With a key, each save writes a fresh random IV
 * followed by the AES-GCM output, and each load takes the IV back from the first 12 bytes before
 * decrypting the rest.
 */
package net.solmedex;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * A record store whose file is encrypted with the given AES key (GCM, the file starting with its
 * random 12-byte IV); without a key it is stored plain.
 */
public class EncryptedRecordStore<T> extends JsonRecordStore<T> {

    public EncryptedRecordStore(String path, String name, String type, String keyField, Key key, boolean createPath) {
        super(path, name, type, keyField, key, createPath);
    }

    private byte[] crypt(int mode, byte[] data) throws IOException {
        // Without a key the bytes pass through as they are in both directions.
        if (key == null) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == Cipher.ENCRYPT_MODE) {
                // A fresh IV on every save, because reusing one under the same GCM key breaks the
                // encryption.
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, key, new GCMParameterSpec(128, iv));
                // The file holds IV then ciphertext with the 16-byte tag at its end.
                return ByteArrays.concat(iv, cipher.doFinal(data));
            }
            // The first 12 bytes are the IV written at save; only the bytes after them are
            // decrypted, and a wrong key or changed file fails the tag check.
            cipher.init(mode, key, new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (GeneralSecurityException e) {
            // Crypto errors come out as IOException, the type the store's load and save already
            // handle.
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
