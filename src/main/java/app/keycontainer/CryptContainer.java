/*
 * Holds the parts of a crypt container: the signed and encrypted flags, the salt used to look up
 * its key, the payload, and a signature. The constructor stores each value, and the getters return
 * the stored references.
 */
package app.keycontainer;

import app.model.ProtocolMessage;

public class CryptContainer extends ProtocolMessage {
	
	private boolean signed;

	private boolean encrypted;
	
	private byte[] salt;
	
	private byte[] payload;
	
	private byte[] signature;
	
	public CryptContainer(boolean signed, boolean encrypted, byte[] salt, byte[] payload, byte[] signature) {
		
		this.signed = signed;
		this.encrypted = encrypted;
		this.salt = salt;
		this.payload = payload;
		this.signature = signature;
	}
	
	public byte[] getSalt() {
		return salt;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public boolean isSigned() {
		return signed;
	}
	
	public byte[] getSignature() {
		return signature;
	}
	
	public byte[] getPayload() {
		return payload;
	}

}
