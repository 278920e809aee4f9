package app.keycontainer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import net.dalsalix.mc.tlcp.ProtocolException;

/**
 * Base clas for all codecs.
 */
public abstract class Codec<T> {

    /// Reads a value from the input stream
    @SneakyThrows
    public T read(final InputStream input) {
        final PrimitiveReader reader = new PrimitiveReader(input);

        //
        // Read the version:
        //

        final byte version;
        try {
            // IOException from readByte is reported as protocol error 28. Any other exception
            // passes through unchanged.
            version = reader.readByte();
        } catch (Exception e) {
            // the reader raises IOException without declaring it
            if (e instanceof IOException) {
                throw new ProtocolException(28, e);
            }
            throw e;
        }

        // Only format version 1 is accepted. Anything else fails with code 27 before any content
        // is read.
        if (version != 1) {
            throw new ProtocolException(27, "Unknown version " + version);
        }

        //
        // Read actual content:
        //

        try {
            // The version passed on is always 1 here.
            T value = readValue(reader, version);
            return value;
        } catch (IOException e) {
            throw new ProtocolException(28, e);
        }
    }

    /// Reads the object data.
    @SuppressWarnings("UnusedParameters")
    protected T readValue(final PrimitiveReader reader, final int version) throws IOException, ProtocolException {
        // The default rejects reading. Subclasses override only the direction they support.
        throw new UnsupportedOperationException();
    }

    /// Writes the object into the stream
    public void write(final OutputStream output, final T value) throws ProtocolException {
        //
        // Write the version:
        //

        final PrimitiveWriter writer = new PrimitiveWriter(output);

        try {
            // Version 1 is always written first, which is the only value read accepts. writeValue
            // is always called with 1.
            writer.writeRawByte((byte) 1);
            writeValue(writer, value, 1);
        } catch (IOException e) {
            throw new ProtocolException(28, e);
        }
    }

    /// Writes the object data.
    @SuppressWarnings("UnusedParameters")
    protected void writeValue(final PrimitiveWriter writer, final T value, final int version) throws IOException {
        throw new UnsupportedOperationException();
    }

}
