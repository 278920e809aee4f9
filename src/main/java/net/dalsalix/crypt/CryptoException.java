/*
 * Checked exception that only wraps another throwable as its cause.
 */
package net.dalsalix.crypt;

public class CryptoException extends Exception {
	public CryptoException(Throwable cause) {
		super(cause);
	}
}
