/*
 * Maps a key's algorithm names to an AES-CBC CipherEngine, a random IV and an HMAC Signer,
 * reporting failures as ProtocolException code 0.
 */
package app.crypto;

import app.cipher.CipherEngine;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.dalsalix.mc.model.SymmetricKey;
import net.dalsalix.mc.tlcp.ProtocolException;

/**
 * The ciphers and signers named by a key's algorithms: AES in CBC mode, HMAC over the named hash.
 */
public class CryptHelpers {

    private static final SecureRandom RANDOM = new SecureRandom();

    public interface Signer {

        /** Signs the data, followed by the service's signature when there is one. */
        byte[] sign(SymmetricKey key, byte[] data, byte[] iv, byte[] serviceSignature) throws ProtocolException;
    }

    public static CipherEngine createCipher(String algorithm) throws ProtocolException {
        // Any name that starts with AES, in any case, gets the same AES/CBC/PKCS5Padding engine,
        // and the key length then picks the AES variant.
        if (algorithm == null || !algorithm.toUpperCase(Locale.ROOT).startsWith("AES")) {
            throw new ProtocolException(0, "Unsupported cipher " + algorithm);
        }
        return new CipherEngine("AES/CBC/PKCS5Padding", "AES");
    }

    public static byte[] generateIv(String algorithm) {
        // Always 16 random bytes, which is one AES block.
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        return iv;
    }

    public static Signer createSigner(String hashAlgorithm) {
        // "sha-256" and "HMAC-SHA256" both become HmacSHA256, while a null name becomes HmacNULL.
        final String macName = "Hmac" + String.valueOf(hashAlgorithm).toUpperCase(Locale.ROOT).replace("HMAC", "").replace("-", "");
        return (key, data, iv, serviceSignature) -> {
            try {
                Mac mac = Mac.getInstance(macName);
                mac.init(new SecretKeySpec(key.getKey(), macName));
                ByteArrayOutputStream signed = new ByteArrayOutputStream();
                signed.write(data);
                if (serviceSignature != null) {
                    signed.write(serviceSignature);
                }
                // The MAC covers the data followed directly by the service signature, with nothing
                // between them.
                return mac.doFinal(signed.toByteArray());
            } catch (Exception e) {
                // An unknown MAC name or a null key also ends up here.
                throw new ProtocolException(0, e);
            }
        };
    }
}
