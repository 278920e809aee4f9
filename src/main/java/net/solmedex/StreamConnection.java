/*
 * Named connection that gives separate input and output streams and can be closed.
 */
package net.solmedex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;


    String getName();

    void close();
}
