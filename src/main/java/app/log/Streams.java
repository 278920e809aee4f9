package app.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains utility methods for stream copying.
 *
 */
public class Streams {

    /**
     * Copies all the bytes of the specified input stream into the specified
     * output stream.
     * <em>Note that this method does not close the streams.</em>
     *
     * @param in  The input stream to read.
     * @param out The output stream to write.
     * @throws IOException In case some I/O error occurs.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks, so memory use does not grow with the stream length.
        byte[] buffer = new byte[1024];
        int bytesRead;
        // The buffer is never empty, so under the InputStream contract read returns 0 only for an
        // empty request; the loop ends at -1.
        while ((bytesRead = in.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Reads all the available bytes of the specified input stream, and
     * then returns all the read bytes as a buffer.
     * <em>Note that this method does not close the stream.</em>
     *
     * @param in Input stream to read.
     * @return The data read from the stream.
     * @throws IOException If some I/O error occurs.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        // Holds the whole remaining stream in memory until end of stream.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Streams.copy(in, buffer);
        return buffer.toByteArray();
    }
}
