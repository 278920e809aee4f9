/*
 * Reads and writes crypt containers whose symmetric key is found in a SymmetricKeyStore by a
 * header called the salt. On read, the input is teed into a buffer so that the bytes consumed so
 * far can be signed again and compared with the received signature before the payload is
 * decrypted. On write, the container is built in memory: version byte, flags, key reference, IV,
 * optional stored signature, payload and a fresh signature. Only then is it copied to the target.
 * When no key is found, read returns null, which FirstMatchCodec treats as no match.
 */
package app.keycontainer;

import app.cipher.CipherEngine;
import app.cipher.CipherOperation;
import app.crypto.CryptHelpers;
import app.keystore.SymmetricKeyStore;
import app.log.TeeInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import lombok.SneakyThrows;

import net.dalsalix.crypt.CryptoException;
import net.dalsalix.mc.model.SymmetricKey;
import net.dalsalix.mc.tlcp.ProtocolException;
import net.solmedex.ByteArrays;

public class CryptContainerCodec extends Codec<CryptContainer> {
	
	private final SymmetricKeyStore keyStore;
	
	private final int version;
	
	public CryptContainerCodec(SymmetricKeyStore keyStore, int version) {
		this.keyStore = keyStore;
		this.version = version;
	}

	/**
	 * Every field is consumed before the key check, so the stream is past the container even when
	 * null is returned.
	 */
	private CryptContainer readContainer(PrimitiveReader reader, ByteArrayOutputStream output, boolean isSigned, boolean isEncrypted) throws IOException, ProtocolException {
		byte[] salt = readFullHeader(reader);
		
		SymmetricKey key = this.keyStore.findKey(salt);
		
		byte[] iv = reader.readSizedBytes();
		byte[] payload = reader.readSizedBytes();
		// The snapshot is taken before the signature is read. It therefore covers the version
		// byte, flags, header, IV and payload, but not the signature itself.
		byte[] signedData = isSigned ? output.toByteArray() : null;
		byte[] signature = isSigned ? reader.readSizedBytes() : null;
		
		if (key == null)
			return null;
		
		CipherEngine cipher = createCipher(key, iv);
		
		if (!isSigned || !isEncrypted)
			throw new ProtocolException(0, "Must sign AND encrypt.");
		
		if (isSigned) {
			// The IV goes to the signer as a separate argument too, and no service signature is
			// supplied on read.
			byte[] mySignature = CryptHelpers.createSigner(key.getHashAlgorithm()).sign(key, signedData, iv, null);
			// MessageDigest.isEqual compares the full arrays without stopping at the first
			// differing byte.
			if (!MessageDigest.isEqual(signature, mySignature)) {
				throw new ProtocolException(2, "Signature invalid.");
			}
		}
		
		if (isEncrypted) {
			try {
				payload = cipher.createDecryptor().process(payload, 0, payload.length);
			} catch (CryptoException e) {
				throw new IOException(e);
			}
		}
		
		// The returned container holds the decrypted payload and no signature.
		return new CryptContainer(isSigned, isEncrypted, salt, payload, null);
	}
	
	private CipherEngine createCipher(SymmetricKey key, byte[] iv) throws ProtocolException {
		CipherEngine cipher;
		cipher = CryptHelpers.createCipher(key.getCipherAlgorithm());
		cipher.setKey(key.getKey());
		cipher.setIv(iv);
		return cipher;
	}

	@Override public void write(OutputStream target, CryptContainer container) throws ProtocolException {
		SymmetricKey key = this.keyStore.findKey(container.getSalt());
		
		if (key == null)
			throw new ProtocolException(0);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrimitiveWriter baosw = new PrimitiveWriter(baos);
		// Flag 0x02 is always set because read rejects containers without it. Flag 0x10 is set
		// whenever the container carries a signature.
		byte flags = (byte)(
				  (container.isEncrypted() ? 0x04 : 0x00)
				| 0x02
				| (container.isSigned() ? 0x08 : 0x00)
				| (container.getSignature() != null ? 0x10 : 0x00));
		
		try {
			// For the value 1, the BER encoding is the single byte 0x01, which readByte on the
			// read side decodes back to 1.
			baosw.writeBerByte((byte) 0x01);
			baosw.writeRawByte(flags);
			
			// The key reference is written without a length prefix.
			baosw.writeBytes(key.getKeyRef());
			
			writeContainerBody(container, key, baos, baosw);
			
			// Nothing reaches the target until the whole container has been built, so an exception
			// while building leaves the target untouched.
			baos.writeTo(target);
		} catch (IOException e) {
			throw new ProtocolException(28, e);
		}
	}

	private void writeContainerBody(CryptContainer container, SymmetricKey key, ByteArrayOutputStream contentStream, PrimitiveWriter contentWriter) throws ProtocolException {
		byte[] iv;
		iv = CryptHelpers.generateIv(key.getCipherAlgorithm());
		CipherEngine cipher = createCipher(key, iv);
		CipherOperation encrypt;
		try {
			encrypt = cipher.createEncryptor();
		} catch (CryptoException e) {
			throw new ProtocolException(0, e);
		}
		
		// The IV is written first so that it is part of the signed bytes.
		contentWriter.writeSizedBytes(iv);
		
		byte[] service_signature = null;
		
		// From version 7 on, a supplied signature is stored in the body. Older versions instead
		// pass it to the signer as the service signature.
		if (this.version >= 7) {
			if (container.getSignature() != null)
				contentWriter.writeSizedBytes(container.getSignature());
		} else {
			service_signature = container.getSignature();
		}
		
		byte[] encryptedPayload = container.getPayload();
		if (container.isEncrypted()) {
			try {
				encryptedPayload = encrypt.process(encryptedPayload, 0, encryptedPayload.length);
			} catch (Exception e) {
				throw new ProtocolException(28, e);
			}
		}
		contentWriter.writeSizedBytes(encryptedPayload);
		
		if (container.isSigned()) {
			// This snapshot covers everything written so far, from the version byte to the
			// payload, mirroring signedData on read.
			byte[] signable = contentStream.toByteArray();
			byte[] signature;
			signature = CryptHelpers.createSigner(key.getHashAlgorithm()).sign(key, signable, iv, service_signature);
			contentWriter.writeSizedBytes(signature);
		}
	}

	// two-byte little-endian length followed by that many bytes
	private static byte[] readHeaderPart(PrimitiveReader reader) {
		byte[] headerLengthBytes = reader.readFully(2);
		// Example: length bytes 0x05 0x01 give 5 + 256 = 261 header bytes. The length bytes are
		// kept in the result so that the salt holds the header exactly as it arrived.
		byte[] header = reader.readFully((headerLengthBytes[0] & 0xFF) + ((headerLengthBytes[1] & 0xFF) << 8));
		return ByteArrays.concat(headerLengthBytes, header);
	}

	private static byte[] readKeyPart(PrimitiveReader reader) {
		byte[] header = readHeaderPart(reader);
		byte[] sn = reader.readFully(4);
		return ByteArrays.concat(header, sn);
	}

	/**
	 * The salt is two key parts (each a header plus four bytes), a payload header and four more
	 * bytes, concatenated in wire order.
	 */
	private static byte[] readFullHeader(PrimitiveReader reader) {
		byte[] rootKeyHeader = readKeyPart(reader);
		byte[] toKeyHeader = readKeyPart(reader);
		byte[] payloadHeader = readHeaderPart(reader);
		byte[] iv_salt = reader.readFully(4);
		return ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(rootKeyHeader, toKeyHeader), payloadHeader), iv_salt);
	}

	/**
	 * SneakyThrows lets the checked ProtocolException escape a signature that declares none.
	 */
	@SneakyThrows
	@Override public CryptContainer read(InputStream input) {
		
		try {
			ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream();
			TeeInputStream tee = new TeeInputStream(input, inputBuffer, true);
			PrimitiveReader reader = new PrimitiveReader(tee);
			
			// The version is read through the BER decoder, matching writeBerByte on the write
			// side.
			byte version = reader.readByte();
			if (version != 1)
				throw new ProtocolException(27, "Unsupported symmetric key version " + version);
			
			int flags = reader.readUnsignedByte() & 0xFF;
			boolean toPresent = (flags & 0x02) != 0;
			boolean isSigned = (flags & 0x08) != 0;
			boolean signedRequired = (flags & 0x10) != 0;
			boolean isEncrypted = (flags & 0x04) != 0;
			boolean messageDigestPresent = (flags & 0x20) != 0;
			boolean toDigestPresent = (flags & 0x40) != 0;
			
			// Together with readContainer, these checks let through only containers that are
			// signed, encrypted and carry flag 0x02.
			if (!isSigned && !isEncrypted && !messageDigestPresent)
				throw new ProtocolException(29, "A crpyt container must be used for signature, encryption or message digest.");
			
			if (signedRequired)
				throw new UnsupportedOperationException();
			
			if (messageDigestPresent)
				throw new UnsupportedOperationException();
			
			if (toDigestPresent)
				throw new UnsupportedOperationException();
			
			if (!isSigned && !isEncrypted)
				throw new UnsupportedOperationException();
			
			if (!toPresent)
				throw new UnsupportedOperationException();
			
			return readContainer(reader, inputBuffer, isSigned, isEncrypted);
		} catch (IOException e) {
			// Any I/O failure, including a stream that ends early, becomes a ProtocolException
			// without the cause attached.
			throw new ProtocolException(28);
		}
		
	}

}
