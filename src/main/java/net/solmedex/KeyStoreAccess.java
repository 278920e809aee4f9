package net.solmedex;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

/**
 * Base for keystore access. Cipher and signature creation run between beginOperation and
 * endOperation, which subclasses may override.
 */
public abstract class KeyStoreAccess {

    /**
     * Provider name of the Android keystore.
     */
    public static String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * Get a key from the keystore.
     *
     * @param key          identifier of the key
     * @param userConsents text shown to the user
     * @return the key
     */
    public abstract Key getKey(String key, String userConsents);

    /**
     * Generate a named key pair.
     *
     * @param timeOut          how long the user consent stays valid
     * @param alias            the keystore entry name
     * @param userConsentRequiredText text shown to the user
     * @return an asymmetric key pair
     */
    public abstract KeyPair generateKeyPair(int timeOut, String alias, String userConsentRequiredText);


    /**
     * Generate key-pair parametrized.
     */
    public abstract KeyPair generateKeyPair(String algorithm, String algorithmParameterSpec, String alias) throws
                                                                                                           InvalidAlgorithmParameterException,
                                                                                                           NoSuchAlgorithmException,
                                                                                                           NoSuchProviderException;

    /**
     * Returns the private key with the given alias.
     */
    public abstract PrivateKey getPrivateKey(String alias, String text, AndroidSdkMetrics metrics);


    /**
     * Creates an RSA/ECB/PKCS1Padding cipher for the given mode and key.
     *
     * @param key  private or public key
     * @return initialized cipher
     */
    public Cipher createCipher(int mode, Key key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Passes no IV, so init uses only mode and key; ECB takes no IV.
        return createCipher("RSA/ECB/PKCS1Padding", mode, key, null);
    }


    /**
     * Creates a cipher for the given mode and keystore entry key.
     *
     * @param key  private or public key
     * @param data additional cipher data
     * @return initialized cipher
     */
    public abstract Cipher createCipher(int mode, Key key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;


    /**
     * Creates a cipher for the given transformation, mode and key.
     *
     * @param transformation the cipher transformation
     * @param key            private or public key
     * @param data           initialization vector, or null for none
     * @return initialized cipher
     */
    Cipher createCipher(String transformation, int mode, Key key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // beginOperation sits inside the try, so endOperation runs even if beginOperation,
        // getInstance or init throws.
        try {
            beginOperation();


            Cipher engine1 = Cipher.getInstance(transformation);

            // Null data means no IV. Otherwise the whole array becomes the IV, and its length must
            // suit the transformation, e.g. 16 bytes for AES/CBC.
            if (data == null) {
                engine1.init(mode, key);
            } else {
                IvParameterSpec ivParams = new IvParameterSpec(data);
                engine1.init(mode, key, ivParams);
            }

            return engine1;
        } finally {
            endOperation();
        }
    }

    /**
     * Default for subclasses that cannot tell where a key is stored.
     */
    public KeyProtectionLevel getKeyProtectionLevel(Key key) {
        return KeyProtectionLevel.Unknown;
    }

    /**
     * Creates a signature object initialized for signing with the given private key.
     *
     * @param rsa key
     * @return signature
     * @throws NoSuchAlgorithmException
     */
    public Signature createSignature(PrivateKey rsa, SignatureAlgorithm sigAlg) throws InvalidKeyException, NoSuchAlgorithmException {
        // Same pairing as createCipher: endOperation always follows, even on failure.
        try {
            beginOperation();


            // The enum constant name is used as the JCA algorithm name, so constants must stay
            // spelled as valid names such as SHA256withRSA.
            Signature signature = Signature.getInstance(sigAlg.name());
            signature.initSign(rsa);
            return signature;
        } finally {
            endOperation();
        }
    }


    /**
     * Only RSA and EC keys are accepted, and both get SHA-256; SHA1withRSA is never returned here.
     */
    public SignatureAlgorithm getSignatureAlgorithm(PrivateKey rsa) throws InvalidKeyException {
        String algorithm = rsa.getAlgorithm();
        if ("RSA".equals(algorithm)) {
            return SignatureAlgorithm.SHA256withRSA;
        } else if ("EC".equals(algorithm)) {
            return SignatureAlgorithm.SHA256withECDSA;
        } else {
            throw new InvalidKeyException("Expected either RSA or EC private key but was " + algorithm);
        }
    }

    /**
     * Retrieve a key from the keystore.
     *
     * @param keyAlias key
     * @return key
     */
    public abstract Key loadKey(String keyAlias);

    public abstract void deleteKey(String keyAlias);

    // hooks called around keystore operations; no-ops by default
    public void beginOperation() {

    }

    public void endOperation() {

    }


    public abstract Set<String> listAliases() throws KeyStoreException;


    /**
     * Where a key is held; getKeyProtectionLevel returns Unknown unless overridden.
     */
    public enum KeyProtectionLevel {
        Unknown, UnsupportedKeyType, HardwareBackedKeyStore, SoftwareSecured
    }


}
