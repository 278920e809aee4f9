/*
 * Receives the same data both as raw bytes and as a string.
 */
package net.solmedex;

public interface DataCallback {
	public void onData(byte[] bytes, String strData);
}
