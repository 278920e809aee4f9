package net.solmedex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {

	/**
	 * @param f File to read bytes from
	 * @return null if an error occurs
	 */
	public static byte[] readBytes(File f) {
		byte[] b = null;
		InputStream fis = null;
		// Any failure, including a missing or unreadable file, gives null instead of an exception,
		// and the stream is closed either way.
		try {
			fis = new FileInputStream(f);
			b = IoUtils.readFully(fis);
		} catch (Exception e) {
			b = null;
		} finally {
			IoUtils.closeQuietly(fis);
		}

		return b;
	}

	/**
	 * @param path path to file to read bytes from
	 * @return null if an error occurs
	 */
	public static byte[] readBytes(String path) {
		return readBytes(new File(path));
	}
}
