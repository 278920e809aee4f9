package app.cipher;

import net.dalsalix.crypt.CryptoException;

/**
 * One encryption or decryption of a whole message.
 */
public interface CipherOperation {

    byte[] process(byte[] data, int offset, int length) throws CryptoException;
}
